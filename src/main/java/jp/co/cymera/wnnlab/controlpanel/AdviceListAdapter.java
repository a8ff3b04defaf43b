package jp.co.cymera.wnnlab.controlpanel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * OnePointAdviceActivityのリスト用Adapter.
 */
public class AdviceListAdapter extends ArrayAdapter<String> {

    /**
     * 設定項目を保持しているActivityクラス.
     */
    public final OnePointAdviceActivity mActivity;

    /**
     * コンストラクタ.
     *
     * @param activity 設定項目を保持しているActivityクラス
     * @param context Adapterのコンテキスト
     */
    public AdviceListAdapter(OnePointAdviceActivity activity, OnePointAdviceActivity context) {
        // Rows use the platform simple_list_item_1 layout.
        super(context, android.R.layout.simple_list_item_1);
        mActivity = activity;
    }

    /**
     * ListItemの内容の作成.
     *
     * <div>ListItemの位置に応じて使用する初期化データを変更する.
     *
     * @return 生成したView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row from super.getView is passed on to applyItemData. The first row gets
        // specialItemData, and every other position gets normalItemData.
        View view = super.getView(position, convertView, parent);
        if (position == 0) {
            OnePointAdviceActivity.applyItemData(mActivity, view, mActivity.specialItemData);
        } else {
            OnePointAdviceActivity.applyItemData(mActivity, view, mActivity.normalItemData);
        }
        return view;
    }

}
