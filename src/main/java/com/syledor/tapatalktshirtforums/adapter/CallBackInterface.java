/*
 * Lets an engine deliver results, share a cancel flag and report dialog progress.
 */
package com.syledor.tapatalktshirtforums.adapter;

import java.util.ArrayList;

public interface CallBackInterface {
    public void callBack(ArrayList callBackArgs);
    public boolean isOpCancel();
    public void setOpCancel(boolean opCancel);
    public void updateSubclassDialog(int op);
}
