/*
 * Loads the directory's nested category tree from a fixed endpoint and shows it as a list whose
 * first row is a title with the network's forum total. The constructor starts the
 * get_nested_category call, and the engine answers through callBack. callBack closes dialog 1,
 * turns each returned map into a TapatalkCategory through the recursive getCatBean and queues icon
 * URLs with the bitmap loader. downloadIcons then notifies the activity and polls the loader on a
 * background thread, notifying again after each wait. isOpCancel is the shared cancel flag; it
 * stops icon work, and each new fetch resets it.
 */
package com.syledor.tapatalktshirtforums.adapter.directory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.directory.CategoryActivity;
import com.syledor.tapatalktshirtforums.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalktshirtforums.adapter.CallBackInterface;
import com.syledor.tapatalktshirtforums.bean.BaseBean;
import com.syledor.tapatalktshirtforums.bean.TapatalkCategory;
import com.syledor.tapatalktshirtforums.util.TapatalkEngine;
import com.syledor.tapatalktshirtforums.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryAdapter extends BaseAdapter implements CallBackInterface{

	private TapatalkEngine engine = null;
	private CategoryActivity mContext = null;
	private BaseAdapter mThis;

	private boolean isOpCancel = false;
	/**
	 * When set, the title row appends " @ " and this category's name; it is package-private and is
	 * not assigned within this class.
	 */
	TapatalkCategory mItem = null;

	private static final int ICONSIZE = 50;

	private Util.BitMapLoader bmLoader;

	/**
	 * Taken from total_public_num in a successful reply and shown in the title row.
	 */
	public Integer numOfForumsOnNetwork;

	private ArrayList<TapatalkCategory> mDatas = new ArrayList<TapatalkCategory>();
	
	public static final String CALLBACKTAG = "TabCategoryAdapter";

	public boolean isOpCancel() {
		return isOpCancel;
	}

	public void setOpCancel(boolean isOpCancel) {
		this.isOpCancel = isOpCancel;
	}

	/**
	 * Has the same effect as setOpCancel.
	 */
	@SuppressWarnings("unused")
	public void cancel(boolean isCancel) {
		isOpCancel = isCancel;
	}

	/**
	 * 1. construction method
	 * **/
	public CategoryAdapter(CategoryActivity mContext) {
		this.mContext = mContext;
		mThis = this;
		bmLoader = new Util.BitMapLoader();
		// The engine reports back to this adapter as its CallBackInterface, and the fetch starts
		// at once, so the adapter begins loading as soon as it is constructed.
		engine = new TapatalkEngine("http://directory.example/directory/sxmlrpc.php", this, TapPreferenceActivity.getSFR(mContext));
		getCategories(false);
	}

	/**
	 * 2. callback after client has received return structure
	 * **/
	@SuppressWarnings("unchecked")
	public void callBack(ArrayList callBackArgs) {
		// callBackArgs holds the method name at index 0, the result map or error text at index 1
		// and the success flag at index 2.
		Boolean retSuccess = (Boolean) callBackArgs.get(2);
		Object[] data;
		try {
			// Dialog 1 is dismissed on both success and failure; any exception in this block is
			// caught and dropped, so a failure partway through stops processing without being
			// reported.
			mContext.dismissDialog(1);
			if (retSuccess) {
				callBackArgs.get(0).toString(); // method name
				Map map = (Map) callBackArgs.get(1); // data map
				numOfForumsOnNetwork = (Integer)map.get("total_public_num");
				data = (Object[]) map.get("list"); // list
				formatResponseData(data);
			} else {
				// The error text goes to the activity under "errormessage" with what code 4.
				String errorMsg = (String) callBackArgs.get(1);
				Map errorData = new HashMap();
				errorData.put("errormessage", errorMsg);
				mContext.updateUI(4, errorData);
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * 3.get Category Bean
	 * */
	public TapatalkCategory getCatBean(HashMap item) {
		// A null entry yields null, which the child loop below skips.
		if (item == null) {
			return null;
		}
		TapatalkCategory cat = new TapatalkCategory();
		try {
			// category_name arrives as raw bytes decoded as UTF-8; Java always supports UTF-8, so
			// the catch is not reached in practice.
			cat.setName(new String((byte[]) item.get("category_name"),
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cat.setValue((String) item.get("category_value"));
		Integer total_forums_num = (Integer) item
				.get("total_forums_num");
		cat.setIconURL((String) item.get("icon_url"));
		// total_forums_num is applied first and then overwritten by public_num when that key
		// exists, so with both present, say 40 and 25, the category keeps 25.
		if (total_forums_num != null) {
			cat.setNumberOfForums(total_forums_num);
		}
		
		if (item.containsKey("public_num")) {
			cat.setNumberOfForums((Integer) item.get("public_num"));
		}

		if (item.containsKey("category_id")) {
			cat.setId((String) item.get("category_id"));
		}

		// Process children categories if they exist
		if (item.containsKey("child_list")) {
			Object[] list = (Object[]) item.get("child_list");
			if (list != null && list.length > 0) {
				// Each child map is converted by the same method and attached to its parent, so
				// the whole subtree is built depth first.
				for (int j = 0; j < list.length; j++) {
					TapatalkCategory child = getCatBean((HashMap) list[j]);
					if (child != null) {
						cat.addChildCat(child);
					}
				}
			}

		}
		return cat;
	}

	/**
	 * 4.Format response data as adapter datas for ListView or GridView
	 * */
	@SuppressWarnings("unchecked")
	private void formatResponseData(Object[] data) {
		// Both the rows and the loader's queue are cleared first, so a repeated fetch replaces the
		// list instead of appending to it.
		mDatas.clear();
		bmLoader.clearDatas();

		// index 0 holds the section title row with the total forum count
		mDatas.add(new TapatalkCategory());

		for (int i = 0; i < data.length; i++) {
			// Process each forum from server
			HashMap dataMap = (HashMap) data[i];

			TapatalkCategory cat = getCatBean(dataMap);

			// Only categories with a non-empty icon URL are queued for download.
			if (cat.getIconURL() != null && cat.getIconURL().length() > 0) {
				bmLoader.addElement(cat, cat.getIconURL());
			}

			mDatas.add(cat);

		}

		downloadIcons();

	}

	/**
	 * Thread to download icons
	 * */
	private void downloadIcons() {
		// A cancelled operation skips both the activity notification and all icon work.
		if (isOpCancel) {
			return;
		}

		// The activity is notified with code 0 before any download; when no icons are queued, this
		// is the only notification.
		mContext.updateUI(0, null);
		if (bmLoader.getCount() > 0) {
			bmLoader.startDownload();
		} else {
			return;
		}

		// The worker blocks on the loader, notifies the activity with code 3 after each wakeup and
		// exits once the loader reports the download finished.
		new Thread() {
			@SuppressWarnings("unchecked")
			public void run() {
				do {
					bmLoader.waitForDownload();
					mContext.updateUI(3, null);

					if (bmLoader.isDownloadFinished()) {
						ArrayList<BaseBean> datas = bmLoader.getDatas();
						for (int i = 0; i < datas.size(); i++) {
							TapatalkCategory cat;
							try {
								cat = (TapatalkCategory) datas.get(i);
							} catch (Exception e) {
								continue;
							}
						}
					}
					if (bmLoader.isDownloadFinished()) {
						return;
					}
				} while (true);
			}
		}.start();

	}

	public void updateIcons() {
		// mThis is this adapter, so this redraws the rows with whatever icons have loaded.
		mThis.notifyDataSetChanged();
	}

	/**
	 * 5.GetCategory
	 * */
	public void getCategories(boolean isFromCache) {
		// Each fetch clears the cancel flag, so an earlier cancel does not block the new icon
		// work.
		isOpCancel = false;

		ArrayList para = new ArrayList();
		// for getting number on sub forums
		para.add(Boolean.valueOf(true));
		// The reply arrives later through callBack rather than as a return value.
		engine.call("get_nested_category", para);
	}

	/**
	 * Adapter relative(must be given)
	 */
	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep title and category rows in separate recycling pools, so a category
		// row is never handed the title layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}



	/**
	 * Row 0 is the section title; other rows are categories.
	 * **/
	public View getView(int position, View convertView, ViewGroup parent) {
		// The title row is inflated fresh every time, ignoring convertView, and puts the forum
		// total into the category_total string, for example 120 as "120".
		if(position == 0) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sectiontitle, null);
			TextView titleView = (TextView) convertView;
			String titleText = String.format(mContext.getString(R.string.category_total), numOfForumsOnNetwork + "");
			if (mItem != null) {
				titleText +=" @ " + mItem.getName();
			}
			titleView.setText(titleText);
		}else {
			ViewHolder holder;
			// Category rows reuse convertView through a ViewHolder; the categoryitem layout must
			// have the icon as its first child and the text as its second.
			if (convertView == null){
				convertView = mContext.getLayoutInflater().inflate(R.layout.categoryitem, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) ((LinearLayout) convertView).getChildAt(0);
				holder.text = (TextView) ((LinearLayout) convertView).getChildAt(1);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(mDatas.get(position).getName());
			
			if (mDatas.get(position).getLocalIconUri() != null && mDatas.get(position).getLocalIconUri().length() > 0) {
				// The bitmap is read from the local URI once and cached on the bean, so later
				// redraws reuse it.
				if (mDatas.get(position).getIcon() == null) {
					mDatas.get(position).setIcon(Util.getRemotePic( mDatas.get(position).getLocalIconUri(), 1));
				}
				holder.icon.setImageBitmap(mDatas.get(position).getIcon());
				holder.icon.setBackgroundResource(android.R.drawable.picture_frame);
			} else {
				/** Set default icon to imageview*/
				holder.icon.setAdjustViewBounds(true);
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.icon.setImageResource(R.drawable.default_category);
				// The background is cleared so that a recycled row which had a framed icon does
				// not keep the frame.
				holder.icon.setBackgroundDrawable(null);
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the icon and text views of a 'categoryitem.xml' row.
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView text;
	}

	@Override
	public void updateSubclassDialog(int op) {
		// Progress updates from the engine go straight to the activity's dialog handling.
		mContext.updateDialog(op);
	}
}
