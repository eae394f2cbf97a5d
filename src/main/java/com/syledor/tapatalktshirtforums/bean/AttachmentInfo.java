/*
 * Holds an attachment's metadata and the views that show it, as public mutable fields.
 */
package com.syledor.tapatalktshirtforums.bean;

import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;

public class AttachmentInfo extends BaseBean {
	public String contentType;
	public String mimeType;
	public String name;
	public String localUri;
	public Uri scanUri;
	public ImageView iconView;
	public Button viewButton;
	public Button downloadButton;
	public String attachmentId;
	/**
	 * A separate long, not the inherited int behind getSize().
	 */
	public long size;
}
