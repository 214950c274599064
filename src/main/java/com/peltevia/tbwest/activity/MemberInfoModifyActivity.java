/*
 * Edit form for the member's name and nickname, prefilled from the attribute map cached by
 * MemberActivity. On commit the input is validated and passed as extras to
 * MemberInfoConfirmActivity, which is started for a result. When that screen returns RESULT_OK,
 * this form finishes too.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import java.util.Map;

public class MemberInfoModifyActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout commitBtn;

    private EditText nameEt;
    private EditText nickNameEt;

    private static final int SHOW_ADDRESS = 0;

    private static final int COMMIT_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_member_info_modify);
        setTitle(R.string.ma_main_title);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        init();
    }

    private void init() {
        // If a key is absent from the cached map, get returns null and the matching field is left
        // empty.
        Map<String, String> attr = SharePreHelper.getUserInfo(this);

        commitBtn = (RelativeLayout) findViewById(R.id.amim_commit_btn);
        commitBtn.setOnClickListener(this);

        backBtn.setOnClickListener(this);
        nameEt = (EditText) findViewById(R.id.amim_input_name);
        nameEt.setText(attr.get("name"));
        nickNameEt = (EditText) findViewById(R.id.amim_nick_name);
        nickNameEt.setText(attr.get("nickname"));
    }

    /**
     * Checks stop at the first failure, each showing its own dialog: empty name, then empty
     * nickname, then the character pattern. Because emptiness is tested first, the pattern's *
     * never lets an empty nickname through. For example, "やまだ たろう" passes, while katakana "ヤマダ" or
     * kanji fall outside the allowed characters.
     */
    private boolean checkInputInfo() {
        if (nameEt.getText().toString().isEmpty()) {
            DialogFactory.showDismissDialog(this, R.string.wop2_input_err1, R.string.dialog_ok_en);
            return false;
        }

        if (nickNameEt.getText().toString().isEmpty()) {
            DialogFactory.showDismissDialog(this, R.string.wop2_input_err2, R.string.dialog_ok_en);
            return false;
        }

        // Hiragana, long vowel mark and whitespace only
        String regex = "^[\u3041-\u308d\u308f\u3092\u3093\u30fc \u3000\r\n\t]*$";
        if (!CommonMethod.isCheck(nickNameEt.getText().toString(), regex)){
            DialogFactory.showDismissDialog(this, R.string.wop2_input_err3, R.string.dialog_ok_en);
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        if(isLoading){
            return;
        }
        switch (v.getId()) {
            case R.id.base_top_left_btn:
                finish();
                break;
            case R.id.amim_commit_btn:

                if (checkInputInfo()){
                    Intent intent = new Intent(this,MemberInfoConfirmActivity.class);
                    // These keys are the ones MemberInfoConfirmActivity reads in its init.
                    intent.putExtra("namaekanji",nameEt.getText().toString());
                    intent.putExtra("namekana",nickNameEt.getText().toString());
                    startActivityForResult(intent, COMMIT_REQUEST_CODE);
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed update closes this form; backing out of the confirm screen returns here
        // with the input intact.
        if (requestCode == COMMIT_REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

}
