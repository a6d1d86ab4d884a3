package com.weltero.etc.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.weltero.etc.R;
import com.weltero.etc.datatype.CreditCardBankInfo;
import com.weltero.etc.datatype.CreditCardBankList;

import java.util.ArrayList;

/**
 * Shows a non-cancelable dialog that lists banks from a CreditCardBankList and filters them as the
 * user types. Each text change restyles the input and rebuilds m_alFilterResult, which the adapter
 * reads directly, so list positions are indices into that list. Tapping a row dismisses the dialog
 * and passes that entry to the callback. The close button and the back key dismiss it and report a
 * cancel. A null callback simply gets no notifications.
 */
public class BankSelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Public interface
     */
    public interface BankSelectCallback
    {
        void onCancelBankSelect();                                      //取消
        void onUserSelectBank( CreditCardBankInfo bankInfo);           //使用者選擇金融業者
    }

    /**
     * Private class and variable
     */
    private class ViewHolder {
        /**
         * Caches the name TextView of a recycled row, so getView does not search for it again.
         */
        private TextView m_tvBankName = null;
    }
    //Resource
    private Context m_context = null;
    private CustomEditText m_etBankID =null;
    private BankListViewAdapter m_adapter = null;

    //Resource var
    private CreditCardBankList m_bankList = null;
    private BankSelectCallback m_callback = null;
    /**
     * Shared by doFilter, the adapter and onItemClick. It is cleared and refilled on every filter
     * pass.
     */
    private ArrayList<CreditCardBankInfo> m_alFilterResult = new ArrayList<>();


    /**
     * Public method
     */
    public BankSelectDialog(Context context, int themeResId, CreditCardBankList bankList, BankSelectCallback callback){
        super(context, themeResId);
        setCancelable(false);
        m_context = context;
        m_bankList = bankList;
        m_callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_bank_select);
        //List view
        m_adapter = new BankListViewAdapter();
        ListView dataListView = (ListView) findViewById(R.id.lvContent);
        dataListView.setAdapter(m_adapter);
        dataListView.setOnItemClickListener(this);

        m_etBankID = (CustomEditText)findViewById(R.id.etBankID);
        m_etBankID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Change style according to input content
                updateInputStyle();
                //Update list view
                doFilter();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button btnClose = (Button)findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        // The input starts empty, so this first pass shows the icon style and lists every bank.
        updateInputStyle();
        doFilter();
    }

    /**
     * Private method
     */

    private void updateInputStyle()
    {
        // A drawable id of 0 removes the left icon. With empty text the icon is shown at 14sp;
        // with any text the icon is removed and the size becomes 18sp.
        int drawable = 0;
        int textSize = 0;
        if( TextUtils.isEmpty(m_etBankID.getText().toString()) )
        {
            drawable = R.drawable.path;
            textSize = m_context.getResources().getDimensionPixelSize(R.dimen.textsize_14sp);
        }
        else{
            textSize = m_context.getResources().getDimensionPixelSize(R.dimen.textsize_18sp);
        }

        m_etBankID.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        // getDimensionPixelSize already returns pixels, so the size is set in px to avoid scaling
        // it a second time.
        m_etBankID.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    private void doFilter(){
        m_alFilterResult.clear();
        String filterContent = m_etBankID.getText().toString();
        //Filter
        int count = m_bankList.getDataCount();
        // An empty filter copies every entry in its original order.
        if( TextUtils.isEmpty(filterContent) ) {
            //Get all content
            for( int nIdx = 0; nIdx < count; ++nIdx )
            {
                CreditCardBankInfo info = m_bankList.getBankInfoByIdx(nIdx);
                m_alFilterResult.add(info);
            }
        }
        else{
            for( int nIdx = 0; nIdx < count; ++nIdx )
            {
                CreditCardBankInfo info = m_bankList.getBankInfoByIdx(nIdx);
                // Matches a substring of the display name, with case kept. For example, "Bank"
                // matches "First Bank" but not "first bank".
                if( info.getDisplayName().indexOf(filterContent) >= 0 ){
                    m_alFilterResult.add(info);
                }
            }
        }

        m_adapter.notifyDataSetChanged();
    }

    /**
     * Override method
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            dismiss();
            if( m_callback != null ) {
                m_callback.onCancelBankSelect();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()  == R.id.btnClose )
        {
            dismiss();
            if( m_callback != null ) {
                m_callback.onCancelBankSelect();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Works only because positions map one-to-one onto m_alFilterResult, which is unchanged
        // between the click and this lookup.
        dismiss();
        if( m_callback != null ) {
            m_callback.onUserSelectBank(m_alFilterResult.get(position));
        }
    }

    /**
     * Inner class
     */
    private class BankListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_alFilterResult.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the bank entry. Entries are read from
            // m_alFilterResult instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so only new rows are inflated.
            if( convertView == null )
            {
                convertView = View.inflate(m_context, R.layout.listview_cell_bank_select, null);
                holder = new ViewHolder();
                holder.m_tvBankName = (TextView)convertView.findViewById(R.id.tvBankName);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            CreditCardBankInfo bankInfo = m_alFilterResult.get(position);
            holder.m_tvBankName.setText(bankInfo.getDisplayName());

            return convertView;
        }
    }
}
