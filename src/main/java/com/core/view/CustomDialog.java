/*
 * Builds a themed dialog from a layout holding an optional title, a message, a custom panel and up
 * to three buttons (right, left, center), configured through chainable setters. Each button's
 * DialogInterface.OnClickListener is stored as the button's tag, and a keep-open flag is stored as
 * a keyed tag. The dialog handles every button click itself: it dismisses unless the flag is set,
 * then calls the stored listener with the button's view id as the which value. setMessage, setView
 * and setItems switch between the message panel and the custom panel, and setItems reads the
 * title's visibility, so the title should be set before the items.
 */
package com.core.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.core.LineView;
import com.core.utils.ToastManager;
import com.core.utils.Utils;
import com.valrazo.R;

public class CustomDialog extends Dialog implements android.view.View.OnClickListener {
    private Button mPositiveButton, mNegativeButton, mNeutralButton;
    private Context mContext;

    /**
     * Each constructor sets the content view before setButtons, because the button lookup through
     * findViewById needs the inflated layout; all three also let a touch outside cancel the
     * dialog.
     */
    public CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContext = context;
        setContentView(R.layout.custom_dialog_new);
        setButtons();
        setCanceledOnTouchOutside(true);
    }

    public CustomDialog(Context context, int layoutResId) {
        super(context, R.style.CustomDialog);
        mContext = context;
        setContentView(layoutResId);
        setButtons();
        setCanceledOnTouchOutside(true);
    }

    public CustomDialog(Context context, int layoutResId, int styleId) {
        super(context, styleId);
        mContext = context;
        setContentView(layoutResId);
        setButtons();
        setCanceledOnTouchOutside(true);
    }

    /**
     * A button missing from a custom layout stays null and gets no click handler; the button
     * setters and the NotDismiss methods below require the matching button to exist in the layout.
     */
    private void setButtons() {
        mPositiveButton = (Button) findViewById(R.id.button_right);
        mNegativeButton = (Button) findViewById(R.id.button_left);
        mNeutralButton = (Button) findViewById(R.id.button_center);
        if (mPositiveButton != null) {
            mPositiveButton.setOnClickListener(this);
        }
        if (mNegativeButton != null) {
            mNegativeButton.setOnClickListener(this);
        }
        if (mNeutralButton != null) {
            mNeutralButton.setOnClickListener(this);
        }
    }

    /**
     * Makes the title row visible; setItems later checks this visibility to decide whether to add
     * a divider header.
     */
    public CustomDialog setDialogTitle(CharSequence message) {
        findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.alertTitle)).setText(message);
        return this;
    }

    public CustomDialog setDialogTitle(int resourceId) {
        return setDialogTitle(resourceId, -1);
    }

    public CustomDialog setDialogTitle(int resourceId, int subTitleId) {
        CharSequence message = getContext().getText(resourceId);
        // -1 means no subtitle; any other value shows the subtitle view with that string resource.
        if (subTitleId != -1) {
            TextView subTitle = (TextView) findViewById(R.id.alertSubTitle);
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(subTitleId);
            TextView titleTv = (TextView) findViewById(R.id.alertTitle);
        }
        return setDialogTitle(message);
    }

    /**
     * Hides the custom panel, so a later setView or setItems call is needed to switch back.
     */
    public CustomDialog setMessage(CharSequence message) {
        findViewById(R.id.custom).setVisibility(View.GONE);
        findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.message)).setText(message);
        return this;
    }

    public CustomDialog setMessage(int resourceId) {
        return setMessage(getContext().getText(resourceId));
    }

    /**
     * Inflated without a parent, so the root element's layout params are dropped and replaced by
     * MATCH_PARENT in setCustomView.
     */
    public CustomDialog setView(int layoutResId) {
        View contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, null);
        return setView(contentView);
    }

    public CustomDialog setView(View view) {
        setCustomView(view);
        return this;
    }

    /**
     * Each tap dismisses the dialog and then reports the item's zero-based index; the listener is
     * called without a null check, so it must be supplied.
     */
    public CustomDialog setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListView listView = (ListView) inflater.inflate(R.layout.custom_dialog_list, null);
        ItemAdapter adapter = new ItemAdapter(items);
        // A non-selectable divider header is added only when a title is shown, which shifts every
        // ListView position by one.
        if (findViewById(R.id.title_layout).getVisibility() == View.VISIBLE) {
            View dialogLineView = View.inflate(mContext, R.layout.line_view, null);
            listView.addHeaderView(dialogLineView, null, false);
        }
        listView.setAdapter(adapter);
        final int headCount = listView.getHeaderViewsCount();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // Subtracting headCount maps positions back to item indexes: with one header, the
                // first item's position 1 becomes 0, and any result at or below zero is clamped to
                // 0.
                listener.onClick(CustomDialog.this, position - headCount <= 0 ? 0 : position - headCount);
            }
        });
        // With a visible title, only the custom panel's top padding is zeroed; the left, right and
        // bottom padding are kept.
        if (findViewById(R.id.alertTitle).getVisibility() == View.VISIBLE) {
            FrameLayout frmlayout = (FrameLayout) findViewById(R.id.custom);
            frmlayout.setPadding(frmlayout.getPaddingLeft(), 0, frmlayout.getPaddingRight(), frmlayout.getPaddingBottom());
        }
        // The button row always gets 6 dp of top padding, and the list gets the same only when
        // there is no title.
        findViewById(R.id.button_layout).setPadding(0, Utils.dip2px(getContext(), 6), 0, 0);
        if (findViewById(R.id.title_layout).getVisibility() == View.GONE) {
            listView.setPadding(0, Utils.dip2px(getContext(), 6), 0, 0);
        }
        setListCustomView(listView);
        return this;
    }

    private void setListCustomView(ListView listView) {
        findViewById(R.id.contentPanel).setVisibility(View.GONE);
        findViewById(R.id.custom).setVisibility(View.VISIBLE);
        FrameLayout customPanel = (FrameLayout) findViewById(R.id.custom);
        // getCount includes the header. Up to eight rows fill the panel; from nine on, the height
        // is fixed at 6.7 rows of 48 dp, which at density 2 is 96 * 6.7 = 643 px, so the list
        // scrolls.
        if (listView.getCount() < 9) {
            customPanel.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            customPanel.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Utils.dip2px(mContext, 48) * 6.7)));
        }
    }

    /**
     * Adds to the custom FrameLayout without clearing it, so calling setView twice stacks both
     * views.
     */
    private void setCustomView(View view) {
        findViewById(R.id.contentPanel).setVisibility(View.GONE);
        findViewById(R.id.custom).setVisibility(View.VISIBLE);
        FrameLayout customPanel = (FrameLayout) findViewById(R.id.custom);
        customPanel.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public CustomDialog setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getText(textId), listener);
    }

    /**
     * Shows plain text rows; getItem returns the position rather than the text.
     */
    private class ItemAdapter extends BaseAdapter {
        CharSequence[] items;

        public ItemAdapter(CharSequence[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {

            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Hold holder;
            // Rows are recycled through the holder tag, so each convertView is inflated and
            // searched only once.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog_list_item_new, null);
                holder = new Hold();
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                holder.lineView = (LineView) convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (Hold) convertView.getTag();
            }
            holder.textView.setText(items[position]);
            // The divider under the last row is hidden; visibility is set in both branches because
            // a recycled row keeps its previous state.
            if (position == getCount() - 1) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class Hold {
            TextView textView;
            LineView lineView;
        }
    }

    /**
     * The listener may be null; the button is still shown, and clicking it still dismisses the
     * dialog unless it is marked to stay open.
     */
    public CustomDialog setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        Button button = (Button) findViewById(R.id.button_right);
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setTag(listener);
        return this;

    }

    public CustomDialog setPositiveButtonEnabled(boolean enabled) {
        mPositiveButton.setEnabled(enabled);
        return this;

    }

    public CustomDialog setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getText(textId), listener);
    }

    public CustomDialog setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        Button button = (Button) findViewById(R.id.button_left);
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setTag(listener);
        return this;

    }

    public CustomDialog setNeutralButton(int textId, final DialogInterface.OnClickListener listener) {
        return setNeutralButton(getContext().getText(textId), listener);
    }

    public CustomDialog setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        Button button = (Button) findViewById(R.id.button_center);
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setTag(listener);
        return this;
    }

    // 点击button后不消失
    public CustomDialog setPositiveButtonNotDismiss() {
        // The key is the button's own id, which meets the resource-id rule of setTag(int, Object);
        // onClick reads the flag back with the same key.
        mPositiveButton.setTag(mPositiveButton.getId(), true);
        return this;
    }

    public CustomDialog setNegativeButtonNotDismiss() {
        mNegativeButton.setTag(mNegativeButton.getId(), true);
        return this;
    }

    public CustomDialog setNeutralButtonNotDismiss() {
        mNeutralButton.setTag(mNeutralButton.getId(), true);
        return this;
    }

    @Override
    public void onClick(View view) {
        DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) view.getTag();
        // The dialog is dismissed before the listener runs unless the keyed flag is TRUE, so a
        // listener normally runs while this dialog is already closing.
        if (!Boolean.TRUE.equals(view.getTag(view.getId()))) {
            dismiss();
        }
        if (listener != null) {
            // which is the button's view id, such as R.id.button_right, not a
            // DialogInterface.BUTTON_ constant, so listeners must compare against those ids.
            listener.onClick(this, view.getId());
        }
    }

    /**
     * 子线程触发的dialog
     * 
     * @param context
     * @param titleId
     * @param msgId
     */
    public static void showDialogInThread(final Context context, final int titleId, final int msgId) {
        // Each call starts a new HandlerThread and builds and shows the dialog on its looper, which
        // quits once the dialog is dismissed. If the window cannot be added, the message is toasted
        // instead.
        final HandlerThread handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();
        final Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    CustomDialog d = new CustomDialog(context);
                    if (titleId != -1) {
                        d.setDialogTitle(titleId);
                    }
                    d.setMessage(msgId);
                    d.setPositiveButton(R.string.confirm, null);
                    d.setNegativeButton(R.string.cancel, null);
                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            handlerThread.quit();
                        }
                    });
                    d.show();
                } catch (WindowManager.BadTokenException e) {
                    ToastManager.show(context, msgId);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as the resource-id overload, except that a null or empty title is skipped instead
     * of -1, and the message string is toasted if the window cannot be added.
     */
    public static void showDialogInThread(final Context context, final String title, final String msg) {
        final HandlerThread handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();
        final Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    CustomDialog d = new CustomDialog(context);
                    if (!TextUtils.isEmpty(title)) {
                        d.setDialogTitle(title);
                    }
                    d.setMessage(msg);
                    d.setPositiveButton(R.string.confirm, null);
                    d.setNegativeButton(R.string.cancel, null);
                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            handlerThread.quit();
                        }
                    });
                    d.show();
                } catch (WindowManager.BadTokenException e) {
                    ToastManager.show(context, msg);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only true has an effect: it removes the background of dialog_panel, while false leaves it
     * unchanged.
     */
    public void cancelBackground(boolean b) {
        if (b) {
            findViewById(R.id.dialog_panel).setBackgroundResource(0);
        }
    }
}
