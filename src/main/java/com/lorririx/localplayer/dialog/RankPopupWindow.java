/*
 * Drop-down sort menu. The constructor picks a label array and height from the listener's simple
 * class name, sizes the window from the given width, and fills its ListView through RankAdapter.
 * Tapping a row reports the position and the inverse of that row's checked state to the listener,
 * then closes. The checkedStates array is kept by reference and this class never writes to it, so
 * icons change only if the caller updates that array.
 */
package com.lorririx.localplayer.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zhaopian.film.R;

/**
 * 类描述：排序菜单类
 * 调用相关：无
 */
public class RankPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private PopMsgListener listener;
    /**
     * Package-private so RankAdapter reads the same array directly when drawing icons.
     */
    boolean[] checkedStates;
    //popwindow的宽度
    private int width;
    private String className;

    public RankPopupWindow(Context context, int width,
                           PopMsgListener listener, final boolean[] checkedStates) {
        super(context);
        this.listener = listener;
        this.checkedStates = checkedStates;
        this.width = width;
        // Labels and height depend on the listener's simple class name, so renaming that class
        // changes which branch is taken.
        className = listener.getClass().getSimpleName();
        String[] stringArray ;
        if ("BfDownloadListActivity".equals(className)) {
            stringArray = context.getResources().getStringArray(R.array.rank_array_download);
        } else {
            stringArray = context.getResources().getStringArray(R.array.rank_array);
        }
        View rootView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_list_rank, null);
        this.setContentView(rootView);
        // Integer arithmetic runs left to right. For width 720 the window is 360 wide and
        // 720*13/18 = 520 tall. In the download variant it is 520*3/4 = 390 tall.
        this.setWidth(width/2);
        if ("BfDownloadListActivity".equals(className)) {
            this.setHeight(width * 13/18 * 3/4);
        } else {
            this.setHeight(width * 13/18);
        }
        this.setFocusable(true);
        // A background drawable combined with outside-touchable lets a touch outside the window
        // dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
        ListView lv_rank = (ListView) rootView.findViewById(R.id.lv_rank);
        lv_rank.setAdapter(new RankAdapter(this, stringArray, context));
        lv_rank.setOnItemClickListener(this);
    }

    /**
     * 显示popwindow
     * @param anchor 要展示在哪下面
     */
    public void show(View anchor) {
        this.setAnimationStyle(R.style.PopupAnimation);
        // The x offset is the full width passed in, while the window itself is half that width.
        showAsDropDown(anchor,width,0);
        update();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null)
            listener.onPopMsg(position, !checkedStates[position]);
        dismiss();
    }
}
