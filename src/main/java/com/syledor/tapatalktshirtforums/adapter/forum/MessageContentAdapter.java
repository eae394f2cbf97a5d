/*
 * Turns one post from a forum response map into Android views and handles taps on its content.
 * getThreadView copies the map's fields into a PostData and decodes the body. It passes the body
 * to BBcodeUtil.process, builds pData.content from the resulting element tree through the
 * recursive getViewFromPost, then sorts the attachments and builds pData.attach through
 * getAttachView. Inline and attached images become ImageInThread beans, which are queued on the
 * shared bitmap loader and appended to pData.mBeans. Taps on links in text, URL and EMAIL views
 * end in doWeb or doEmail. doWeb maps links into this forum onto in-app activities by matching the
 * forum's URL layouts, and opens anything else in the browser.
 */
package com.syledor.tapatalktshirtforums.adapter.forum;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.gif.GifDrawable;
import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.forum.TabForumActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.activity.forum.ThreadActivity;
import com.syledor.tapatalktshirtforums.bean.AttachmentInfo;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;
import com.syledor.tapatalktshirtforums.bean.ImageInThread;
import com.syledor.tapatalktshirtforums.bean.PostData;
import com.syledor.tapatalktshirtforums.ui.CustomImageViewLayout;
import com.syledor.tapatalktshirtforums.util.BBcodeUtil;
import com.syledor.tapatalktshirtforums.util.ImageItem;
import com.syledor.tapatalktshirtforums.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance serves many posts: position, postUrlMap, fontSize and the loader are shared across
 * every getThreadView and getViewFromPost call made on it.
 */
public class MessageContentAdapter {
    /**
     * Text size from preferences, read once in the constructor. Only values above 0 are applied to
     * text and link views, so 0 or less keeps the TextView default size.
     */
    int fontSize;
    /**
     * Overwritten by each getThreadView call and read by MyLinkMovementMethod only when a tap
     * happens. A tap therefore uses the position passed to the most recent getThreadView call on
     * this instance.
     */
    int position;
    /**
     * Maps each URL or EMAIL TextView built by getViewFromPost to its BB element, so the click
     * listener can find the element from the tapped view. This class adds entries and never
     * removes them.
     */
    private HashMap postUrlMap = new HashMap();
    /**
     * The font size is read once here, so a later preference change only affects a new adapter.
     * The static GifDrawable.context is also set here, and every GifDrawable shares it from then
     * on.
     */
    public MessageContentAdapter(Activity context, ForumRootAdapter adapter,
                                 ForumStatus status, Util.BitMapLoader loader){
        this.mContext = context;
        this.forumStatus = status;
        this.bmLoader = loader;
        this.mAdapter = adapter;
        this.fontSize = TapPreferenceActivity.getFontSize(mContext);
        GifDrawable.context = context;
    }
    Activity mContext;
    ForumStatus forumStatus;
    /**
     * Receives every avatar and image URL together with its bean; this class only queues requests
     * and never waits for them.
     */
    Util.BitMapLoader bmLoader;

    /**
     * Cast to ThreadAdapter by the attachment download and quick-action handlers, so those taps
     * need the adapter to be a ThreadAdapter.
     */
    ForumRootAdapter mAdapter;
    /**
     * Orders attachments by their content_type text before getAttachView lays them out.
     */
    Comparator<Object> comp = new Mycomparator();
    /**
     * Fills pData in place from one post map and builds its views; nothing is returned. Flags only
     * move one way: a missing key keeps pData's existing value, a true can_* or is_* value sets
     * the flag, and a false allow_smilies, allow_smilie or is_approved clears it. Values are cast
     * without type checks, so a key holding a non-Boolean throws ClassCastException out of this
     * method.
     */
    public void getThreadView(PostData pData, HashMap data, Object[] attachments, int position){
      pData.postId = (String) data.get("post_id");
      // A missing or unparsable post_time is swallowed, and replyTime keeps whatever value it had.
      try
      {
          pData.replyTime = Util.formatDateInThread((Date) data.get("post_time"), mContext);
      }
      catch (Exception e)
      {
      }
      String post_content = "";
      if (data.containsKey("allow_smilies"))
      {
          if (!((Boolean) data.get("allow_smilies")).booleanValue())
          {
              pData.allowSmilies = false;
          }
      }
      if (data.containsKey("is_approved")) {

          if (!(((Boolean)data.get("is_approved")).booleanValue())) {
              pData.isApprove = false;
          }
      }
      if (data.containsKey("is_deleted")) {

          if (((Boolean)data.get("is_deleted")).booleanValue()) {
              pData.isDeleted = true;
          }
      }

      // Either spelling of the smilies key can turn smilies off, and neither can turn them back
      // on.
      if (data.containsKey("allow_smilie")) {

          if (!(((Boolean)data.get("allow_smilie")).booleanValue())) {
              pData.allowSmilies = false;
          }
      }


    // The body arrives as bytes, which Util.parseByteArray processes before UTF-8 decoding. An
    // empty or missing array gives an empty string, and a decoding failure also leaves
    // post_content empty.
    try {
        byte[] arrays = (byte[])data.get("post_content");
        if ((arrays != null) && (arrays.length > 0))
            post_content = new String(Util.parseByteArray(arrays), "UTF-8");
        else
            post_content = "";
    }
    catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    }


    pData.post_content = post_content;
    
    // Smilies are rendered only when the post allows them and the user preference enables them,
    // while BBCode rendering follows the preference alone. The result is a list of top-level
    // elements, each of which may hold nested content.
    List<BBcodeUtil.BBElement> posts = BBcodeUtil.process(post_content, this.forumStatus, pData.allowSmilies && TapPreferenceActivity.isEnableSmilies(this.mContext), TapPreferenceActivity.isEnableBBCode(this.mContext), false);

    // Set before the views are built, so the tap handler on these text views sees this post's
    // position until the next call replaces it.
    this.position = position;
    // A missing author name makes new String throw inside the try, where the exception is only
    // logged, and authorName keeps its previous value.
    try {
        pData.authorName = new String((byte[])data.get("post_author_name"), "UTF-8");
    }
    catch (Exception e) {
        e.printStackTrace();
    }

    // The display name is read only when the key exists; a missing key leaves authorDisplayName as
    // it was.
    if (data.containsKey("post_author_display_name")) {

         try {
             pData.authorDisplayName = new String((byte[])data.get("post_author_display_name"), "UTF-8");
         }
         catch (UnsupportedEncodingException e1) {
             e1.printStackTrace();
         }
    }
    
    pData.setSize(2);
    // The forum session cookie goes with the avatar request only when Util.getHost gives the same
    // host, ignoring case, for the avatar URL and the forum URL. For example, an avatar on the
    // forum's own host gets the cookie, and one on another host does not.
    if (((data.get("icon_url") != null) && (((String)data.get("icon_url")).length() > 0)) && (Util.getHost(this.forumStatus.getUrl()).equalsIgnoreCase(Util.getHost((String)data.get("icon_url"))))) {
        pData.setCookies(this.forumStatus.getCookie());
    }

    // The avatar is queued only when its URL is not blank after trimming and the show-avatar
    // preference is on.
    if ((((String)data.get("icon_url")) != null) && (((String)data.get("icon_url")).trim().length() > 0) && (TapPreferenceActivity.isShowAvatar(this.mContext)))
    this.bmLoader.addElement(pData, (String)data.get("icon_url"));

    // The permission and status flags below are only ever set to true here.
    if (data.containsKey("can_edit")) {
       if (((Boolean)data.get("can_edit")).booleanValue())
           pData.canEdit = true;
    }
    if (data.containsKey("can_approve")) {
        if (((Boolean)data.get("can_approve")).booleanValue())
            pData.canApprove = true;
    }
    
    if (data.containsKey("can_delete")) {

        if (((Boolean)data.get("can_delete")).booleanValue())
            pData.canDelete = true;
    }
    
    if (data.containsKey("is_online")) {
        if (((Boolean)data.get("is_online")).booleanValue())
            pData.isOnline = true;
    }
    

    if (data.containsKey("can_ban")) {
        if (((Boolean)data.get("can_ban")).booleanValue())
            pData.canBan = true;
    }

    if (data.containsKey("is_ban")) {
        if (((Boolean)data.get("is_ban")).booleanValue())
            pData.isBan = true;
    }

    // post_count is cast to Integer without a type check.
    if (data.containsKey("post_count")) {

        pData.postCount = (Integer)data.get("post_count");
    }

    if (data.containsKey("can_thank")) {

        if (((Boolean)data.get("can_thank")).booleanValue())
            pData.canThank = true;
    }
    // Usernames are decoded as UTF-8 in response order. thanksUsers is created only when the array
    // is non-empty, so an empty thanks_info leaves the field untouched, and a name that fails to
    // decode is skipped.
    if (data.containsKey("thanks_info")) {

       Object[] thanks = (Object[])data.get("thanks_info");
       if (thanks.length > 0)
       {	
    	   pData.thanksUsers = new ArrayList<String>();
           for (int i = 0; i < thanks.length; i++)
           {
               HashMap map = (HashMap)thanks[i];
                try {
                	String userName = new String((byte[])map.get("username"), "UTF-8");
                	pData.thanksUsers.add(userName);
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
           }
       }
    }
    
    
    // A new vertical container replaces any earlier content, so calling this again for the same
    // PostData rebuilds the views instead of appending to them.
    pData.content = new LinearLayout(this.mContext);
    pData.content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    pData.content.setOrientation(LinearLayout.VERTICAL);

    // Each top-level BB block becomes one child of the container, and null entries are skipped.
    View[] views = this.getViewFromPost(posts, pData);
    for (int i = 0; i < views.length; i++)
       if (views[i] != null)
           pData.content.addView(views[i]);


    // Arrays.sort reorders the caller's array in place. When attachments is null, pData.attach is
    // left as it was.
    if (attachments != null) {
        Arrays.sort(attachments, this.comp);
        getAttachView(attachments, pData);
    }
    
    }
    
    /**
     * Builds a vertical list with one row per attachment, in array order, and stores it in
     * pData.attach. Image attachments become loader-backed image rows and join pData.mBeans,
     * continuing the same index sequence as the inline images that getViewFromPost already added.
     * Every other type gets a download/view row from addAttachment.
     */
    public void getAttachView(Object[] attachments, PostData pData){
   
    LinearLayout attachLay = new LinearLayout(this.mContext);
    attachLay.setOrientation(LinearLayout.VERTICAL);
    for (int j = 0; j < attachments.length; j++) {
        HashMap attachmentItem = (HashMap)attachments[j];
        // content_type must be present, because a missing value throws on equals. Only the exact
        // lowercase string image takes the image path.
        if(((String) attachmentItem.get("content_type")).equals("image")){
            // Each row is added to the list as soon as it is inflated, so the on-screen order
            // follows the sorted array.
            RelativeLayout attachItem = (RelativeLayout)this.mContext.getLayoutInflater().inflate(R.layout.imageinthread, null);
            attachLay.addView(attachItem);
            ProgressBar pb = (ProgressBar)attachItem.findViewById(R.id.threadprogress1);
            CustomImageViewLayout iv = (CustomImageViewLayout)attachItem.findViewById(R.id.threadimage1);
            
            ImageInThread bean = new ImageInThread();
            // As with avatars, the forum cookie is attached only when the attachment is on the
            // forum's own host.
            if (Util.getHost(this.forumStatus.getUrl()).equalsIgnoreCase(Util.getHost((String) attachmentItem.get("url"))))
               { 
                bean.setCookies(this.forumStatus.getCookie());
               }
            bean.setSize(7);
            // The progress bar is shown before loading is requested. Nothing in this class hides
            // it again.
            pb.setVisibility(View.VISIBLE);

            bean.sourceUrl = (String) attachmentItem.get("url");
            bmLoader.addElement(bean, (String) attachmentItem.get("url"));
            bean.iv = iv;
            bean.pb = pb;
            // bean.position is the bean's index in pData.mBeans, taken before the add. With two
            // inline images already present, the first attached image gets position 2.
            if (pData != null)
            {
                bean.position = pData.mBeans.size();
                pData.mBeans.add(bean);
            }
        }else{
         attachLay.addView(addAttachment(attachmentItem));
        }
    }
    // pData.attach is replaced on every call, not merged with an earlier list.
    pData.attach = attachLay;
   
    }
    
    /**
     * Inflates one attachment row and wires its buttons to a single AttachmentInfo, which is also
     * set as the tag of the row and of the download button. Any exception while filling the row is
     * swallowed, and the partly filled row is still returned.
     */
    private View addAttachment(HashMap attachmentItem)
	   {
	      final String url = (String) attachmentItem.get("url");
	      final AttachmentInfo attachmentInfo = new AttachmentInfo();
	      final FrameLayout v = (FrameLayout) mContext.getLayoutInflater().inflate(R.layout.message_view_attachment, null);
	      try {
	         // filesize is cast to Integer. Without the key, size keeps AttachmentInfo's default,
	         // and formatSize shows that value.
	         if (attachmentItem.containsKey("filesize"))
	             attachmentInfo.size = (Integer) attachmentItem.get("filesize");
	          if (attachmentItem.containsKey("content_type"))
	                  attachmentInfo.contentType = (String) attachmentItem.get("content_type");
		         // The filename is decoded as UTF-8 first, with the platform default charset as
		         // the fallback. If the filename is missing, both attempts throw, and the outer
		         // catch skips the rest of the wiring, so the row has no listeners and no text.
		         try {
		        	 attachmentInfo.name = new String((byte[]) attachmentItem.get("filename"), "UTF-8");
		          }
		         catch(Exception e)
		         {
		        	 attachmentInfo.name = new String((byte[]) attachmentItem.get("filename"));
		         }
	          TextView attachmentName = (TextView) v.findViewById(R.id.attachment_name);
	          TextView attachmentInfoView = (TextView) v.findViewById(R.id.attachment_info);
	          ImageView attachmentIcon = (ImageView) v.findViewById(R.id.attachment_icon);
	          Button attachmentDownload = (Button) v.findViewById(R.id.download);
	          Button attachmentView = (Button) v.findViewById(R.id.view);
	
	          attachmentInfo.downloadButton = attachmentDownload;
	          attachmentInfo.iconView = attachmentIcon;
	          attachmentInfo.viewButton = attachmentView;
	          
	          v.setTag(attachmentInfo);
	          attachmentDownload.setTag(attachmentInfo);
	          // Download records this attachment as the adapter's current one and then hands the
	          // URL to ThreadActivity.downFile. Both casts need those concrete types.
	          attachmentDownload.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						((ThreadAdapter)mAdapter).currentAttach = attachmentInfo;
						((ThreadActivity)mContext).downFile(url, attachmentInfo);
					}
	          });
	          // View reads attachmentInfo.localUri, which this class does not set. The value has
	          // to be in place before the tap, because new File needs a non-null path.
	          attachmentView.setOnClickListener(new View.OnClickListener() {
	              @Override
	              public void onClick(View v) {
	                  File file = new File(attachmentInfo.localUri);
	                  // A file ending in .apk, in any letter case, opens with the
	                  // package-installer MIME type. Other files use scanUri when it is present,
	                  // and otherwise the file URI with attachmentInfo.mimeType.
	                  if (attachmentInfo.localUri.toLowerCase().endsWith(".apk")) {
	                      Intent intent = new Intent(Intent.ACTION_VIEW);
	                      intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
	                      mContext.startActivity(intent);
	                  } else {
	                      Intent intent = new Intent(Intent.ACTION_VIEW);
	                      if (attachmentInfo.scanUri != null)
	                      {
	                          intent.setData(attachmentInfo.scanUri);
	                      }
	                      else
	                       {
	                           intent.setDataAndType(Uri.fromFile(file), attachmentInfo.mimeType);
	                       }
	                      // If no installed app handles the intent, a long toast is shown instead
	                      // of letting the exception escape the click.
	                      try
	                      {
	                      mContext.startActivity(intent);
	                      }
	                      catch(Exception e)
	                      {
	                          Toast.makeText(mContext, mContext.getString(R.string.download_no_application_title), Toast.LENGTH_LONG).show();
	                      }
	                  }
	              }
	            });
	          attachmentName.setText(attachmentInfo.name);
	          attachmentInfoView.setText(Util.formatSize(attachmentInfo.size));
	          // On the dark theme the name turns white and the box uses text_box_light. On the
	          // light theme only the name color changes, to black.
	          if (!forumStatus.isLightTheme())
	          {
	            attachmentName.setTextColor(Color.WHITE);
	            v.findViewById(R.id.attachment_wrap).setBackgroundResource(R.drawable.text_box_light);
	          }
	          else
	              attachmentName.setTextColor(Color.BLACK);
	      }
	      catch (Exception e)
	      {
	      }
	      return v;
	   }

	/**
	 * Compares attachments by their content_type string, so application sorts before image and
	 * image before text. A missing content_type makes toString throw NullPointerException during
	 * Arrays.sort.
	 */
	private class Mycomparator implements Comparator<Object> {
       public int compare(Object o1, Object o2) {
           return ((HashMap) o1).get("content_type").toString().compareTo(((HashMap) o2).get("content_type").toString());
       }
    }

    /**
     * Returns one container per element of layouts, in the same order. The element's type picks
     * the container: QUOTE and SPOIL inflate a layout and place children in an inner layout, and
     * any other type gets a plain vertical layout. Children then render into that inner layout,
     * and a child with its own content is rendered by recursing on a one-element list, which
     * yields exactly one nested container.
     */
    public View[] getViewFromPost(List<BBcodeUtil.BBElement> layouts, PostData pData) {

           View[] bblayout = new View[layouts.size()];
           LinearLayout contentLaylout;
           for (int j = 0; j < layouts.size(); j++) {
               List<BBcodeUtil.BBElement> post = layouts.get(j).content;
               final LinearLayout ll;
               if (layouts.get(j).type == "QUOTE")
               {
                   ll = (LinearLayout) (this.mContext.getLayoutInflater().inflate(R.layout.quotelayout, null));
                   // Quote bodies go into the second child of the inflated layout, so quotelayout
                   // must keep its content layout at index 1.
                   contentLaylout = (LinearLayout)ll.getChildAt(1);
               }
               else if (layouts.get(j).type == "SPOIL")
               {

                   ll = (LinearLayout) (this.mContext.getLayoutInflater().inflate(R.layout.spoiler, null));
                   Button spoiler_button = (Button) ll.findViewById(R.id.spoiler_button);
                   final LinearLayout spoiler_content = (LinearLayout)ll.findViewById(R.id.spoiler_content);
                   // The spoiler body starts hidden, and each tap on the button switches it
                   // between GONE and VISIBLE.
                   spoiler_content.setVisibility(View.GONE);
                   spoiler_button.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           if (spoiler_content.getVisibility() == View.GONE)
                           {
                               spoiler_content.setVisibility(View.VISIBLE);
                           }
                           else
                               spoiler_content.setVisibility(View.GONE);
                       }
                   });
                   contentLaylout = spoiler_content;
               }
               else {
                   // Plain blocks fill the parent's width, wrap their height, and hold their
                   // children directly.
                   ll = new LinearLayout(this.mContext);
                   ll.setOrientation(LinearLayout.VERTICAL);
                   ll.setLayoutParams(new FrameLayout.LayoutParams(
                           FrameLayout.LayoutParams.FILL_PARENT,
                           FrameLayout.LayoutParams.WRAP_CONTENT));
                   contentLaylout = ll;
               }
               // The container is stored in the result before its children are added. Children go
               // into contentLaylout, which is an inner layout of ll for QUOTE and SPOIL.
               bblayout[j] = ll;


                       for (int i = 0; i < post.size(); i++) {

                           BBcodeUtil.BBElement element = post.get(i);
                           View v;
                           // An element with a non-empty content list is treated as a nested
                           // block, whatever its type. Only leaf elements are rendered by type
                           // below.
                           if ((element.content != null) && (element.content.size() > 0)) {
                               // Nested BBCode blocks are rendered recursively
                               ArrayList<BBcodeUtil.BBElement> b = new ArrayList<BBcodeUtil.BBElement>();
                               b.add(element);
                               // The recursive call returns one view for the one-element list, and
                               // that view is nested inside the current block.
                               View[] views = this.getViewFromPost(b, pData);
                               for (int x = 0; x < views.length; x++)
                                   contentLaylout.addView(views[x]);

                           } else {
                               v = null;

                               // For an inline image, a same-host URL also gets the forum cookie,
                               // and the progress bar is made visible in either case.
                               if (element.getType().equalsIgnoreCase("IMG")) {
                                   v = this.mContext.getLayoutInflater().inflate(R.layout.imageinthread, null);
                                   ImageInThread bean = new ImageInThread();
                                   bean.pb = (ProgressBar) v.findViewById(R.id.threadprogress1);
                                   bean.iv = (CustomImageViewLayout) v.findViewById(R.id.threadimage1);
                                   bean.sourceUrl = element.getValue();
                                   if (Util.getHost(this.forumStatus.getUrl()).equalsIgnoreCase(Util.getHost(element.getValue()))) {
                                       bean.pb.setVisibility(View.VISIBLE);
                                       bean.setCookies(this.forumStatus.getCookie());
                                   }
                                   bean.setSize(7);
                                   bean.pb.setVisibility(View.VISIBLE);
                                   bmLoader.addElement(bean, element.getValue());

                                   // Indexes continue from the beans already in pData.mBeans, so
                                   // inline images are numbered in document order.
                                   if (pData != null) {
                                       bean.position = pData.mBeans.size();
                                       pData.mBeans.add(bean);
                                   }

                               } else if (element.getType().equalsIgnoreCase("TEXT")) {

                                   // The element value is HTML. MGifGetter turns its img sources
                                   // into drawables and keeps this view so that animated smilies
                                   // can use it as their container.
                                   v = new TextView(mContext);
                                   if (fontSize > 0)
                                    ((TextView) v).setTextSize(fontSize);
                                   MGifGetter gifgetter = new MGifGetter();
                                   gifgetter.view = v;
                                   Spanned s = Html.fromHtml(element.getValue(), gifgetter, null);
                                   ((TextView) v).setText(s);
                                   // The custom movement method sends link taps to doWeb and turns
                                   // taps on plain text into the post's actions.
                                   final MyLinkMovementMethod m = new MyLinkMovementMethod();
                                   ((TextView) v).setMovementMethod(m);
                                   if (this.forumStatus.isLightTheme())
                                       ((TextView) v).setTextColor(Color.BLACK);
                                   else
                                       ((TextView) v).setTextColor(Color.WHITE);
                                   if (!this.forumStatus.isLightTheme())
                                       ((TextView) v).setLinkTextColor(Color.GREEN);
                                   ((TextView) v).setLineSpacing(2, 1.0f);
                                   ((TextView) v).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                   // Quoted text is set in italic, with a quote color chosen for
                                   // the theme.
                                   if (element.isQuote()) {
                                       ((TextView) v).setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
                                     if (this.forumStatus.isLightTheme())
                                        ((TextView) v).setTextColor(this.mContext.getResources().getColor(R.color.quote_text_color_blue));
                                      else
                                        ((TextView) v).setTextColor(this.mContext.getResources().getColor(R.color.quote_text_color_blue_dark));
                                   }
                                   // Deleted posts are drawn gray with strikethrough. This step
                                   // runs last, so it overrides both the theme color and the quote
                                   // color.
                                   if (pData != null && pData.isDeleted) {
                                       ((TextView) v).setTextColor(Color.GRAY);
                                       ((TextView) v).setPaintFlags(((TextView) v).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                   }
                               } else if (element.getType().equalsIgnoreCase("URL") || element.getType().equalsIgnoreCase("EMAIL")) {
                                   // A link element becomes its own TextView that shows the
                                   // description when it is non-empty and the raw value otherwise.
                                   v = new TextView(mContext);
                                   if (fontSize > 0)
                                   ((TextView) v).setTextSize(fontSize);
                                   postUrlMap.put(v, element);
                                   if ((element.getDescription() != null) && (element.getDescription().length() > 0)) {
                                       ((TextView) v).setText(element.getDescription());
                                   } else
                                       ((TextView) v).setText(element.getValue());

                                   // Link color follows the theme: blue on light and green on
                                   // dark. Deleted-post styling is not applied to these views.
                                   if (this.forumStatus.isLightTheme())
                                       ((TextView) v).setTextColor(Color.BLUE);
                                   else
                                       ((TextView) v).setTextColor(Color.GREEN);

                                   if (element.isQuote()) {
                                       ((TextView) v).setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
                                   }

                                   ((TextView) v).setOnClickListener(new View.OnClickListener() {

                                       @Override
                                       public void onClick(View v) {
                                           // The tapped view is the key into postUrlMap. A URL
                                           // element goes to doWeb, an EMAIL element goes to
                                           // doEmail, and a view missing from the map does
                                           // nothing.
                                           BBcodeUtil.BBElement ele = (BBcodeUtil.BBElement) postUrlMap.get(v);
                                           if (ele != null) {
                                               if (ele.getType().equalsIgnoreCase("URL"))
                                                   doWeb(ele.getValue());
                                               if (ele.getType().equalsIgnoreCase("EMAIL"))
                                                   doEmail(ele.getValue());
                                           }
                                       }

                                   });

                               }
                               // Leaf types other than IMG, TEXT, URL and EMAIL leave v null and
                               // add nothing.
                               if (v != null)  {
                                   contentLaylout.addView(v);
                               }
                           }
                       }

           }
        return bblayout;

        }

  /**
   * Looks up the lowercased source name as a drawable resource in this package and sizes it to its
   * intrinsic bounds. An unknown name gives id 0, getDrawable then throws, and vb_smile is
   * returned instead.
   */
  private class MImageGetter implements Html.ImageGetter {
          public Drawable getDrawable(String source) {
              int id;
              id = mContext.getResources().getIdentifier(
                  mContext.getPackageName() + ":drawable/" + source.toLowerCase(), null, null);

              Drawable d;
              try {
                  d = mContext.getResources().getDrawable(id);
                  d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
              } catch (Exception e) {
                  d = mContext.getResources().getDrawable(R.drawable.vb_smile);
                  d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
              }

              return d;

          }

      }

    /**
     * Works like MImageGetter but keeps the name's case, and it reads the raw resource bytes to
     * choose between GifDrawable and a plain drawable. view must be set before Html.fromHtml calls
     * this, because GIF drawables use it as their container.
     */
    private class MGifGetter implements Html.ImageGetter {
        public View view;
        public Drawable getDrawable(String source) {
            int id;
            id = mContext.getResources().getIdentifier(
                    mContext.getPackageName() + ":drawable/" + source, null, null);
            Resources r = mContext.getResources();
            Drawable d;
            if(id != 0){
                // ImageItem.getImageType reads from the stream, so reset rewinds it before the GIF
                // decoder reads it again. A failed reset is only logged.
                InputStream is = r.openRawResource(id);
                String type = ImageItem.getImageType(is);
                try {
                    is.reset();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                // Animated smilies are drawn with GifDrawable, others as plain drawables
                if(type!=null && type.equalsIgnoreCase("image/gif")){
                    // The stream is handed to the GIF drawable and is not closed here.
                    GifDrawable gifDrawable = new GifDrawable();
                    gifDrawable.setGifImage(is);
                    gifDrawable.setBounds(0,0,gifDrawable.getIntrinsicWidth(),gifDrawable.getIntrinsicHeight());
                    gifDrawable.setContainerView(view);
                    d = gifDrawable;
                }else{
                    // Non-GIF resources are loaded by id and the probe stream is closed. Any
                    // failure falls back to vb_smile.
                    try {
                    d = mContext.getResources().getDrawable(id);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    is.close();
                } catch (Exception e) {
                    d = mContext.getResources().getDrawable(R.drawable.vb_smile);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                }
                }
            }else{
                // getIdentifier returns 0 for an unknown name, so an unknown smilie shows
                // vb_smile.
                d = mContext.getResources().getDrawable(R.drawable.vb_smile);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }

            return d;

        }

    }

    /**
     * Wraps LinkMovementMethod so taps on links and taps on plain text are both handled here.
     * Every other method delegates, except onGenericMotionEvent, which returns false.
     */
    class MyLinkMovementMethod implements MovementMethod {
        /**
         * The shared LinkMovementMethod instance, which receives every event this class does not
         * handle itself.
         */
        private MovementMethod mParen = null;
        /**
         * Holds the whole text of the last buffer seen, not a single link's URL.
         */
        private String mUrl = null;

        public MyLinkMovementMethod()
        {
            mParen = LinkMovementMethod.getInstance();
        }

        @Override
        public boolean onGenericMotionEvent(TextView widget, Spannable buffer, MotionEvent event) {
            return false;
        }

        @Override
        public boolean onKeyDown(TextView widget, Spannable buffer, int keyCode, KeyEvent event) {
            // Keys are judged on the view's entire text.
            mUrl = buffer.toString();
            // Enter and D-pad center are consumed whether or not a link opens. action opens the
            // text only when its trimmed form starts with http. All other keys go to
            // LinkMovementMethod.
            switch(keyCode)
            {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if(action(mUrl))
                        return true;
                    return true;

                default:
                    return mParen.onKeyDown(widget, buffer, keyCode, event);
            }
        }


        @Override
        public boolean onTouchEvent(TextView widget,
                Spannable buffer, MotionEvent event)
        {
            // Recorded for symmetry with onKeyDown; touch handling below uses span URLs rather
            // than this text.
            mUrl = buffer.toString();
            // ACTION_DOWN is consumed at once so the view keeps receiving the gesture, and the
            // decision is made on ACTION_UP. Any other action, such as move or cancel, goes to
            // LinkMovementMethod.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_UP:
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Converts the touch point to text coordinates by subtracting padding and
                    // adding scroll. With 10 px left padding and no scroll, a tap at x=50 becomes
                    // x=40 within the text.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout l = widget.getLayout();
                    // The line under y comes first, and then the character offset under x on that
                    // line.
                    int line = l.getLineForVertical(y);
                    int off = l.getOffsetForHorizontal(line, x);
                    // A zero-length range at off returns any URLSpan that covers that character,
                    // and the first one returned is used.
                    URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);

                    if (links.length != 0)
                    {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            Selection.setSelection(buffer,
                                    buffer.getSpanStart(links[0]),
                                    buffer.getSpanEnd(links[0]));
                        }
                        else
                        {
                            // Link taps go through doWeb, so links into this forum open inside the
                            // app.
                            doWeb(links[0].getURL());
                        }
                        return true;
                    } else {
                        // A tap outside any link opens the post's actions
                        if (mContext instanceof ThreadActivity) {
                            ((ThreadActivity) mContext).mFocusItemPosition = position;
                            // While multi-quote selections exist, a tap runs the multi-quote
                            // action instead of showing this post's quick actions.
                            if (((ThreadActivity) mContext).multiQuoteIds != null && ((ThreadActivity) mContext).multiQuoteIds.size() > 0) {
                                ((ThreadActivity) mContext).actionMulti();
                            } else
                                ((ThreadAdapter) mAdapter).getPost(((ThreadActivity) mContext).mFocusItemPosition).showQuickAction(widget);

                            return true;
                        }
                        // Outside ThreadActivity a tap off any link is not consumed.
                        return false;
                    }

                default:
                    return mParen.onTouchEvent(widget, buffer, event);
            }
        }

        /**
         * Returns whether the text was treated as a web link. Only text whose trimmed form begins
         * with http is opened.
         */
        private boolean action(String url)
        {
            boolean isWeb = false;
            
            isWeb = url.trim().startsWith("http");
            
            if(isWeb)
            {
                doWeb(url);
            } 
            return isWeb;
        }
        @Override
        public boolean onKeyOther(TextView view, Spannable text, KeyEvent event) {
            return mParen.onKeyOther(view, text, event);
        }

        @Override
        public boolean onKeyUp(TextView widget, Spannable buffer, int keyCode,
                KeyEvent event) {
            return mParen.onKeyUp(widget, buffer, keyCode, event);
        }

        @Override
        public void onTakeFocus(TextView view, Spannable text, int dir) {
            mParen.onTakeFocus(view, text, dir);
        }

        @Override
        public boolean onTrackballEvent(TextView widget, Spannable text,
                MotionEvent event) {
            return mParen.onTrackballEvent(widget, text, event);
        }

        @Override
        public boolean canSelectArbitrarily() {
            return mParen.canSelectArbitrarily();
        }

        @Override
        public void initialize(TextView widget, Spannable text) {
            mParen.initialize(widget, text);
        }
    }
    private void doEmail(String url)
    {
        String s = url.replace("http://", "");
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { s });
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        // The message/rfc822 type offers mail apps in the chooser, which is titled send.
        emailIntent.setType("message/rfc822");
        mContext.startActivity(Intent.createChooser(emailIntent, "send"));

    }

    // Links into this forum open inside the app; anything else goes to the browser
    private void doWeb(String url)
    {
    	// Everything below runs in one try, so any failure, such as an index error on an odd URL
    	// or a missing activity, is logged and the tap does nothing more.
    	try
    	{
    		String threadUrl = "";
        	String threadUrl1 = "";
            String patternString = "";
            String patternString1 = "";
            String patternStringPost = "";
        	String forumUrl = "";
        	String forumUrl1 = "";
            String postUrl = "";
        	String patternStringForum = "";
        	String patternStringForum1 = "";
    		
    		String tempUrl = this.forumStatus.getUrl().replace("www.", "");
    		tempUrl = tempUrl.replace("http://", "");
    		
    		if(!tempUrl.endsWith("/"))
    			tempUrl += "/";
    		
    		// Each forum kind sets the prefixes that identify thread, forum and post links, and
    		// the regexes that pull ids out of them. Patterns left empty are skipped later. Only
    		// the first kind whose check is true applies, and if none applies every prefix stays
    		// empty and the link goes to the browser.
    		if(this.forumStatus.isVB())
    		{
    			// These links carry query ids: t= for threads, p= for posts and f= for forums. The
    			// number before a dash is read for forum slugs, so forumdisplay.php?12-news gives
    			// 12.
    			threadUrl = tempUrl + "showthread.php";
    			postUrl = tempUrl + "showpost.php";
        		forumUrl = tempUrl + "forumdisplay.php";
        		patternString = "t=(\\d+)";
        		patternString1 = "p=(\\d+)";

        		patternStringForum = "f=(\\d+)";
                patternStringForum1 = "(\\d+)-";
                patternStringPost = "p=(\\d+)";
    		}
    		else if(this.forumStatus.isIP())
    		{
    			// The ids sit in the path, with or without ? after index.php. For example,
    			// index.php?/topic/77-title/ gives thread 77.
    			threadUrl = tempUrl + "index.php?/topic";
    			threadUrl1 = tempUrl + "index.php/topic";
    			forumUrl = tempUrl + "index.php?/forum";
    			forumUrl1 = tempUrl + "index.php/forum";
    			
    			patternString = "topic\\/(\\d+)";

    			patternStringForum = "forum\\/(\\d+)";
    		}
            else if(this.forumStatus.isPB())
            {
            	// p= is read as a post id only when the forum supports jumping to a post.
            	// Otherwise only t= and f= are read.
            	threadUrl = tempUrl + "viewtopic.php?";
            	forumUrl = tempUrl + "viewforum.php?";
            	patternStringForum = "f=(\\d+)";
            	patternString = "t=(\\d+)";
                if(this.forumStatus.isSupportGoPost())
                    patternString1 = "p=(\\d+)";
            }
            else if(this.forumStatus.isSMF())
            {
            	// Ids follow topic= or board=, so index.php?topic=15.0 gives thread 15.
            	threadUrl = tempUrl + "index.php?topic=";
            	forumUrl = tempUrl + "index.php?board=";
            	patternString = "topic=(\\d+)";
            	patternStringForum = "board=(\\d+)";
            }
            else if(this.forumStatus.isXF())
            {
                threadUrl = tempUrl + "index.php?threads";
                threadUrl1 = tempUrl + "threads";
                forumUrl = tempUrl + "index.php?forums";
                forumUrl1 = tempUrl + "forums";
                
            	// Takes the digits after the first dot following "?" (or the threads/ or forums/
            	// path). For example, "?threads/title.45/" and "threads/title.45/" yield 45.
            	patternString = "(?:\\?|threads/).*?\\.(\\d+)";
            	// Forum links use the same shape with forums/, so forums/news.8/ gives forum 8.
            	patternStringForum = "(?:\\?|forums/).*?\\.(\\d+)";
            }
            else if(this.forumStatus.isMB())
            {
                // tid and fid give thread and forum ids. pid is read only when jumping to a post
                // is supported.
                threadUrl = tempUrl + "showthread.php?";
                forumUrl = tempUrl + "forumdisplay.php";
                patternString = "tid=(\\d+)";
                patternStringForum = "fid=(\\d+)";
                if(this.forumStatus.isSupportGoPost())
                    patternString1 = "pid=(\\d+)";
            }
            else if(this.forumStatus.isBB())
            {
                // Query links use id= for both threads and forums, path links use topic/ or forum/
                // followed by digits, and post-N anywhere in the link selects post N.
                threadUrl = tempUrl + "topic.php?";
                threadUrl1 = tempUrl + "topic";
                forumUrl = tempUrl + "forum.php";
                forumUrl1 = tempUrl + "forum";

                
                patternString = "id=(\\d+)";
                patternStringForum = "id=(\\d+)";
                patternString1 = "topic\\/(\\d+)";
                
                patternStringForum1 = "forum\\/(\\d+)";
                patternStringPost = "post-(\\d+)";
            }
    		
    		// Once one pattern has found an id, is_match stops the later patterns. If it is still
    		// false at the end, the link goes to the browser.
    		Boolean is_match = false;
            // Thread links try the post pattern first, then patternString1, then the thread
            // pattern, then the path forms used only when isVB() is true. Each find starts one
            // activity, so a URL with two matches starts two.
            if ((threadUrl != null) && (threadUrl.length() > 0) && (url.contains(threadUrl)))
            {
                if((patternStringPost!=null) && (patternStringPost.length() > 0))
                {
                    Pattern tagsPattern1 = Pattern.compile(patternStringPost, Pattern.CASE_INSENSITIVE);
                    Matcher matcher1 = tagsPattern1.matcher(url);

                    while (matcher1.find())
                    {
                        is_match = true;
                        String pid = matcher1.group(1);
                        if ((pid != null) && (pid.length() > 0))
                        {
                            // Post jumps start ThreadActivity for a result with request code 8,
                            // passing an empty topic_id, a String forumid and the post id.
                            Intent tIntent = new Intent();
                            tIntent.setClass(this.mContext, ThreadActivity.class);
                            tIntent.putExtra("topic_id", "");
                            tIntent.putExtra("topic_title", "");
                            tIntent.putExtra("reply_count", 0);
                            tIntent.putExtra("forumid", "0");
                            tIntent.putExtra("isNew", false);
                            tIntent.putExtra("forumStatus", forumStatus);
                            tIntent.putExtra("post_id",pid);
                            this.mContext.startActivityForResult(tIntent, 8);
                        }
                    }
                }
                // This pattern reads p= as a post id where isVB() or a supporting isPB() set it,
                // and pid= where a supporting isMB() set it.
                if((!is_match)&&(patternString1!=null) && (patternString1.length() > 0))
                {
                	Pattern tagsPattern1 = Pattern.compile(patternString1, Pattern.CASE_INSENSITIVE);
                    Matcher matcher1 = tagsPattern1.matcher(url);

                    while (matcher1.find())
                    {
                    	is_match = true;
                        String pid = matcher1.group(1);
                        if ((pid != null) && (pid.length() > 0))
                        {
                            Intent tIntent = new Intent();
                            tIntent.setClass(this.mContext, ThreadActivity.class);
                            tIntent.putExtra("topic_id", "");
                            tIntent.putExtra("topic_title", "");
                            tIntent.putExtra("reply_count", 0);
                            tIntent.putExtra("forumid", "0");
                            tIntent.putExtra("isNew", false);
                            tIntent.putExtra("forumStatus", forumStatus);
                            tIntent.putExtra("post_id",pid);
                            this.mContext.startActivityForResult(tIntent, 8);
                        }
                    }
                }

                if(!is_match)
                {
	                // A plain thread id opens ThreadActivity directly, without a result code.
	                Pattern tagsPattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
                    Matcher matcher = tagsPattern.matcher(url);
	                while (matcher.find())
	                {
	                	is_match = true;
	                    String tid = matcher.group(1);
	                    if ((tid != null) && (tid.length() > 0))
	                    {
	                        Intent tIntent = new Intent();
	                        tIntent.setClass(this.mContext, ThreadActivity.class);
	                        tIntent.putExtra("forumStatus", this.forumStatus);
	                        tIntent.putExtra("topic_id", tid);
	                        tIntent.putExtra("topic_title", "");
	                        tIntent.putExtra("reply_count", 0);
	                        tIntent.putExtra("forumid", 0);
	                        tIntent.putExtra("isNew", false);
	                        this.mContext.startActivity(tIntent);
	                    }
	                }
                }
                // The last path segment is examined when no query pattern matched. Java's split
                // drops trailing empty strings, so .../showthread.php/123-title/ yields the
                // segment 123-title, and its leading digits give thread 123.
                if((!is_match)&&(this.forumStatus.isVB()))
                {
                	String[] part_url = url.split("/");
                	String patternString2 = "^(\\d+)";
                	Pattern tagsPattern2 = Pattern.compile(patternString2, Pattern.CASE_INSENSITIVE);
                    Matcher matcher2 = tagsPattern2.matcher(part_url[part_url.length-1]);
	                while (matcher2.find())
	                {
	                	is_match = true;
	                    String tid = matcher2.group(1);
	                    if ((tid != null) && (tid.length() > 0))
	                    {
	                        Intent tIntent = new Intent();
	                        tIntent.setClass(this.mContext, ThreadActivity.class);
	                        tIntent.putExtra("forumStatus", this.forumStatus);
	                        tIntent.putExtra("topic_id", tid);
	                        tIntent.putExtra("topic_title", "");
	                        tIntent.putExtra("reply_count", 0);
	                        tIntent.putExtra("forumid", 0);
	                        tIntent.putExtra("isNew", false);
	                        this.mContext.startActivity(tIntent);
	                    }
	                }

                    if(!is_match)
                    {
                        // A segment such as showthread.php?123-title gives thread 123.
                        String patternString3 = "showthread.php\\?(\\d+)";
                        Pattern tagsPattern3 = Pattern.compile(patternString3, Pattern.CASE_INSENSITIVE);
                        Matcher matcher3 = tagsPattern3.matcher(part_url[part_url.length-1]);
                        while (matcher3.find())
                        {
                            is_match = true;
                            String tid = matcher3.group(1);
                            if ((tid != null) && (tid.length() > 0))
                            {
                                Intent tIntent = new Intent();
                                tIntent.setClass(this.mContext, ThreadActivity.class);
                                tIntent.putExtra("forumStatus", this.forumStatus);
                                tIntent.putExtra("topic_id", tid);
                                tIntent.putExtra("topic_title", "");
                                tIntent.putExtra("reply_count", 0);
                                tIntent.putExtra("forumid", 0);
                                tIntent.putExtra("isNew", false);
                                this.mContext.startActivity(tIntent);
                            }
                        }
                    }
                }
            }
            else if ((threadUrl1 != null) && (threadUrl1.length() > 0) && (url.contains(threadUrl1)))
            {
                // Path-style thread links, for kinds that set threadUrl1, try the post pattern,
                // then the thread pattern, then patternString1. For isBB() the last one turns
                // .../topic/42 into thread 42.
                if((patternStringPost!=null) && (patternStringPost.length() > 0))
                {
                    Pattern tagsPattern1 = Pattern.compile(patternStringPost, Pattern.CASE_INSENSITIVE);
                    Matcher matcher1 = tagsPattern1.matcher(url);
                    while (matcher1.find())
                    {
                        is_match = true;
                        String pid = matcher1.group(1);
                        if ((pid != null) && (pid.length() > 0))
                        {
                            Intent tIntent = new Intent();
                            tIntent.setClass(this.mContext, ThreadActivity.class);
                            tIntent.putExtra("topic_id", "");
                            tIntent.putExtra("topic_title", "");
                            tIntent.putExtra("reply_count", 0);
                            tIntent.putExtra("forumid", "0");
                            tIntent.putExtra("isNew", false);
                            tIntent.putExtra("forumStatus", forumStatus);
                            tIntent.putExtra("post_id",pid);
                            this.mContext.startActivityForResult(tIntent, 8);
                        }
                    }
                }
                if(!is_match)
                {
	                Pattern tagsPattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
                    Matcher matcher = tagsPattern.matcher(url);
	                while (matcher.find())
	                {
	                	is_match = true;
	                    String tid = matcher.group(1);
	                    if ((tid != null) && (tid.length() > 0))
	                    {
	                        Intent tIntent = new Intent();
	                        tIntent.setClass(this.mContext, ThreadActivity.class);
	                        tIntent.putExtra("topic_id", tid);
	                        tIntent.putExtra("topic_title", "");
	                        tIntent.putExtra("reply_count", 0);
	                        tIntent.putExtra("forumid", 0);
	                        tIntent.putExtra("isNew", false);
	                        tIntent.putExtra("forumStatus", this.forumStatus);
	                        this.mContext.startActivity(tIntent);
	                    }
	                }
                }

                if((!is_match)&&(patternString1!=null) && (patternString1.length() > 0))
                {
                    Pattern tagsPattern1 = Pattern.compile(patternString1, Pattern.CASE_INSENSITIVE);
                    Matcher matcher1 = tagsPattern1.matcher(url);

                    while (matcher1.find())
                    {
                        is_match = true;
                        String tid = matcher1.group(1);
                        if ((tid != null) && (tid.length() > 0))
                        {
                            Intent tIntent = new Intent();
                            tIntent.setClass(this.mContext, ThreadActivity.class);
                            tIntent.putExtra("forumStatus", this.forumStatus);
                            tIntent.putExtra("topic_id", tid);
                            tIntent.putExtra("topic_title", "");
                            tIntent.putExtra("reply_count", 0);
                            tIntent.putExtra("forumid", 0);
                            tIntent.putExtra("isNew", false);
                            this.mContext.startActivity(tIntent);
                        }
                    }
                }
            }
    		else if( ((forumUrl !=null) && (forumUrl.length()>0) && url.contains(forumUrl)) ||
                     ((forumUrl1 !=null) && (forumUrl1.length()>0) && url.contains(forumUrl1)))
    			{
	                // Forum links open TabForumActivity with the id as sub_forum_id.
	                // patternStringForum is tried first, and patternStringForum1, set only for
	                // isVB() and isBB(), second.
	                Pattern tagsPattern = Pattern.compile(patternStringForum, Pattern.CASE_INSENSITIVE);
                    Matcher matcher = tagsPattern.matcher(url);
	                while (matcher.find())
	                {
	                	is_match = true;
	                    String fid = matcher.group(1);
	                    if ((fid != null) && (fid.length() > 0))
	                    {
	                    	Intent tIntent = new Intent();
	                        tIntent.setClass(this.mContext, TabForumActivity.class);
	                        tIntent.putExtra("sub_forum_id", fid);
	                        this.mContext.startActivity(tIntent);
	                    }
	                }
                    if((!is_match)&&(patternStringForum1.length() > 0))
                    {
                        Pattern tagsPattern1 = Pattern.compile(patternStringForum1, Pattern.CASE_INSENSITIVE);
                        Matcher matcher1 = tagsPattern1.matcher(url);
                        while (matcher1.find())
                        {
                            is_match = true;
                            String fid = matcher1.group(1);
                            if ((fid != null) && (fid.length() > 0))
                            {
                                Intent tIntent = new Intent();
                                tIntent.setClass(this.mContext, TabForumActivity.class);
                                tIntent.putExtra("sub_forum_id", fid);
                                this.mContext.startActivity(tIntent);
                            }
                        }
                    }
                }
            else if ((postUrl != null) && (postUrl.length() > 0) && (url.contains(postUrl)))
            {
                // Only isVB() sets postUrl, so this branch handles showpost.php links with p=. For
                // example, showpost.php?p=99 opens post 99 with no topic_id.
                Pattern tagsPattern2 = Pattern.compile(patternStringPost, Pattern.CASE_INSENSITIVE);
                Matcher matcher2 = tagsPattern2.matcher(url);
                while (matcher2.find())
                {
                    is_match = true;
                    String pid = matcher2.group(1);
                    if ((pid != null) && (pid.length() > 0))
                    {
                        Intent tIntent = new Intent();
                        tIntent.setClass(this.mContext, ThreadActivity.class);
                        tIntent.putExtra("forumStatus", this.forumStatus);
                        tIntent.putExtra("topic_title", "");
                        tIntent.putExtra("reply_count", 0);
                        tIntent.putExtra("forumid", 0);
                        tIntent.putExtra("isNew", false);
                        tIntent.putExtra("post_id",pid);
                        this.mContext.startActivity(tIntent);
                    }
                }
            }
            else if(this.forumStatus.isVB() && (url.contains(tempUrl)))
            {
                // Any other link under the forum base whose last segment looks like 123-title.html
                // opens thread 123. A #post456 suffix also sets post_id to 456, taken from the
                // text after the last #post.
                String[] part_url = url.split("/");
                String patternString2 = "^(\\d+).+?\\.html";
                Pattern tagsPattern2 = Pattern.compile(patternString2, Pattern.CASE_INSENSITIVE);
                Matcher matcher2 = tagsPattern2.matcher(part_url[part_url.length-1]);
                while (matcher2.find())
                {
                    is_match = true;
                    String tid = matcher2.group(1);
                    if ((tid != null) && (tid.length() > 0))
                    {
                        Intent tIntent = new Intent();
                        tIntent.setClass(this.mContext, ThreadActivity.class);
                        tIntent.putExtra("forumStatus", this.forumStatus);
                        tIntent.putExtra("topic_id", tid);
                        tIntent.putExtra("topic_title", "");
                        tIntent.putExtra("reply_count", 0);
                        tIntent.putExtra("forumid", 0);
                        tIntent.putExtra("isNew", false);
                        if(url.contains("#post")){
                            String[] a =url.split("#post");
                            tIntent.putExtra("post_id",a[a.length-1]);
                        }
                        this.mContext.startActivity(tIntent);

                    }
                }

            }
            // Reached for links to other sites and for forum links from which no pattern could
            // read an id.
            if(!is_match)
            {

               String s = url.replaceAll("\"", "").replaceAll("^=", "").trim();
               if (!s.startsWith("http://") && !s.startsWith("https://"))
               {
            	   s = "http://" + s;
               }
               // When the forum enables it and the link does not contain the forum's own URL, the
               // browser opens a click-redirect URL. It carries the encoded target as out, the
               // encoded forum URL as loc, and an MD5 of the forum id as subid.
               if (this.forumStatus.isViglinkSupport() && !s.toLowerCase().contains(this.forumStatus.getUrl().toLowerCase()))
               {
                   String vigUrl = "http://apicdn.viglink.com/api/click?key=YOUR_VIGLINK_KEY&out="+ URLEncoder.encode(s);
                   vigUrl += "&loc=" + URLEncoder.encode(forumStatus.getUrl());
                   Uri tUri = Uri.parse(vigUrl + "&subid=" + Util.getMD5(this.forumStatus.getForumId()));
                   Intent returnIt = new Intent(Intent.ACTION_VIEW, tUri);
                   try
                   {
                    // If no app can open the URL, the failure is only logged.
                    this.mContext.startActivity(returnIt);
                   }
                   catch(Exception e)
                   {
                     e.printStackTrace();
                   }
               }
               else
               {
                  // "&amp;" is unescaped only on this direct path, not in the wrapped redirect
                  // target.
                  Uri tUri = Uri.parse(s.replaceAll("&amp;", "&"));
                  Intent returnIt = new Intent(Intent.ACTION_VIEW, tUri);
                  try
                   {
                       this.mContext.startActivity(returnIt);
                   }
                  catch(Exception e)
                   {
                       e.printStackTrace();
                   }
                }
            }
    	}catch(Exception e){
    	   e.printStackTrace();
    	}

    }
}
