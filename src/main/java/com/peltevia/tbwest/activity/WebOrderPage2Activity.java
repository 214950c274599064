/*
 * Collects the contact part of a web order, prefilling the fields from user attributes stored by
 * SharePreHelper, checks them and copies them into the WebOrderBean received from the intent
 * before handing it to ConfirmWebOrderActivity. When the intent sets needGetUserInfo, the
 * attributes are first fetched in the background from the application's Cognito user pool and
 * saved, and init runs only after a message reaches the handler; otherwise init runs at once. The
 * commit button runs checkInput and then commit, and an OK result from the confirmation screen is
 * passed back before this screen closes.
 */
package com.peltevia.tbwest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.application.TBApplication;
import com.peltevia.tbwest.bean.WebOrderBean;
import com.peltevia.tbwest.common.CheckRule;
import com.peltevia.tbwest.common.CommonMethod;
import com.peltevia.tbwest.common.DialogFactory;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.peltevia.tbwest.view.ActionSheet;

import java.util.Map;

public class WebOrderPage2Activity extends BaseActivity implements View.OnClickListener
{
    private RelativeLayout commitBtn;
    private EditText inputNickName;
    private EditText inputMail;
    private EditText inputTel;
    private EditText inputOther;
    private EditText confirmEmail;
    private EditText inputName;
    private RelativeLayout cancelLayout;
    private TextView contactWishBtn;
    private TextView dayChooseBtn;
    private TextView timeChooseBtn;

    /**
     * Copied from the three choice buttons by checkInput once every check passes; commit reads
     * them, so they hold the button texts as they were at that check.
     */
    private String contactWish;
    private String wishDay;
    private String wishTime;

    private boolean needGetUserInfo;
    /**
     * Read from the intent in init and forwarded unchanged to the confirmation screen; when it is
     * false, selectId is also read and forwarded.
     */
    private boolean fromActivity;
    private String selectId;

    /**
     * Request code matched in onActivityResult to recognise the confirmation screen's answer.
     */
    private static final int COMMIT_REQUEST = 105;

    private WebOrderBean webOrderBean;

    /**
     * Created with the default constructor while the activity is built, so it is bound to the main
     * thread's looper; the user details callbacks post here so that init, which touches views,
     * runs on that thread whatever thread they arrive on.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            init();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_web_order_page2);
        titleBarLayout.setBackgroundResource(R.color.colorMainRedLogin);
        rightBtn.setVisibility(View.GONE);
        setTitle(R.string.ma_main_title);
        backBtn.setOnClickListener(this);
        // Views and their click listeners are set up only in init, so until it runs only the back
        // button has this listener; with needGetUserInfo that is after the user details request
        // finishes.
        initUserInfo();
    }

    private void initUserInfo()
    {
        needGetUserInfo = getIntent().getBooleanExtra("needGetUserInfo", false);
        if (needGetUserInfo)
        {
            getUserInfo();
        }
        else
        {
            init();
        }
    }

    private void init()
    {
        Intent intent = getIntent();
        Map<String, String> info = SharePreHelper.getUserInfo(this);
        // The bean filled by the previous step; commit writes the contact fields into this same
        // object and forwards it, so init must have run before the commit button can act.
        webOrderBean = (WebOrderBean) intent.getSerializableExtra("webOrderBean");
        fromActivity = intent.getBooleanExtra("fromActivity", false);
        // selectId is read here and later forwarded only when fromActivity is false, so the
        // confirmation screen gets it in exactly that case.
        if (!fromActivity)
        {
            selectId = getIntent().getStringExtra("selectId");
        }
        contactWishBtn = findViewById(R.id.awop_contact_wish_btn);
        contactWishBtn.setOnClickListener(this);
        dayChooseBtn = findViewById(R.id.awop_day_btn);
        dayChooseBtn.setOnClickListener(this);
        timeChooseBtn = findViewById(R.id.awop_time_btn);
        timeChooseBtn.setOnClickListener(this);
        inputName = findViewById(R.id.awop_input_name);
        // Each field takes the stored attribute under its key; the e-mail goes into both the
        // address and its confirmation field, so a prefilled address already passes the matching
        // check.
        inputName.setText(info.get("name"));
        commitBtn = findViewById(R.id.awop_commit_btn);
        commitBtn.setOnClickListener(this);
        inputNickName = findViewById(R.id.awop_input_nick_name);
        inputNickName.setText(info.get("nickname"));
        inputMail = findViewById(R.id.awop_input_mail);
        inputMail.setText(info.get("email"));
        inputTel = findViewById(R.id.awop_input_tel);
        // The stored phone number is shown through CommonMethod.formatShowPhoneNum; checkInput
        // later rejects any text still containing "+81" or shorter than six characters.
        inputTel.setText(CommonMethod.formatShowPhoneNum(info.get("phone_number")));
        inputOther = findViewById(R.id.awop_input_pther);
        confirmEmail = findViewById(R.id.awop_confirm_email);
        confirmEmail.setText(info.get("email"));
        cancelLayout = (RelativeLayout) findViewById(R.id.awop_cancel_btn);
        cancelLayout.setOnClickListener(this);
        dayChooseBtn.setEnabled(true);
        timeChooseBtn.setEnabled(true);
    }

    @Override
    public void onClick(View v)
    {
        // Every tap is ignored while isLoading is set, including back and cancel.
        if (isLoading) return;
        switch (v.getId())
        {
            case R.id.awop_contact_wish_btn:
                // Choosing the first contact option sets the day to its third item and the time to
                // time_item4; any other index sets both to their first items. Both choice buttons
                // are re-enabled in either branch.
                ActionSheet.init(this).setTitle(getString(R.string.wop2a_contact_sheet_title)).setItemTexts(getString(R.string.wop2a_contact_item1), getString(R.string.wop2a_contact_item2)).setItemClickListener(new ActionSheet.ItemClikListener()
                {
                    @Override
                    public void onitemClick(ActionSheet actionSheet, int index)
                    {
                        if (index == 0)
                        {
                            contactWishBtn.setText(R.string.wop2a_contact_item1);
                            dayChooseBtn.setText(R.string.wop2a_day_item3);
                            timeChooseBtn.setText(R.string.wop2_time_item4);
                            dayChooseBtn.setEnabled(true);
                            timeChooseBtn.setEnabled(true);
                        }
                        else
                        {
                            contactWishBtn.setText(R.string.wop2a_contact_item2);
                            dayChooseBtn.setText(R.string.wop2a_day_item1);
                            timeChooseBtn.setText(R.string.wop2_time_item1);
                            dayChooseBtn.setEnabled(true);
                            timeChooseBtn.setEnabled(true);
                        }
                    }
                }).setCancelText(getString(R.string.cancel)).show();
                break;
            case R.id.awop_day_btn:
                // Indexes 0 and 1 set the first two day items; any other index sets the third.
                ActionSheet.init(this).setTitle(getString(R.string.wop2a_day_sheet_title)).setItemTexts(getString(R.string.wop2a_day_item1), getString(R.string.wop2a_day_item2), getString(R.string.wop2a_day_item3)).setItemClickListener(new ActionSheet.ItemClikListener()
                {
                    @Override
                    public void onitemClick(ActionSheet actionSheet, int index)
                    {
                        if (index == 0)
                        {
                            dayChooseBtn.setText(R.string.wop2a_day_item1);
                        }
                        else if (index == 1)
                        {
                            dayChooseBtn.setText(R.string.wop2a_day_item2);
                        }
                        else
                        {
                            dayChooseBtn.setText(R.string.wop2a_day_item3);
                            // When the third day is chosen while the time already shows
                            // time_item4, the contact wish is switched to its first option, the
                            // same combination the contact sheet sets for that option; the day and
                            // time texts written again are the ones already shown.
                            if (timeChooseBtn.getText().equals(getString(R.string.wop2_time_item4)))
                            {
                                contactWishBtn.setText(R.string.wop2a_contact_item1);
                                dayChooseBtn.setText(R.string.wop2a_day_item3);
                                timeChooseBtn.setText(R.string.wop2_time_item4);
                                dayChooseBtn.setEnabled(true);
                                timeChooseBtn.setEnabled(true);
                            }
                        }
                    }
                }).setCancelText(getString(R.string.cancel)).show();
                break;
            case R.id.awop_time_btn:
                // The time sheet offers time_item1, time_item2 and time_item4 in that order, so
                // index 2 maps to time_item4.
                ActionSheet.init(this).setTitle(getString(R.string.wop2_time_sheet_title)).setItemTexts(getString(R.string.wop2_time_item1), getString(R.string.wop2_time_item2), getString(R.string.wop2_time_item4)).setItemClickListener(new ActionSheet.ItemClikListener()
                {
                    @Override
                    public void onitemClick(ActionSheet actionSheet, int index)
                    {
                        if (index == 0)
                        {
                            timeChooseBtn.setText(R.string.wop2_time_item1);
                        }
                        else if (index == 1)
                        {
                            timeChooseBtn.setText(R.string.wop2_time_item2);
                        }
                        else
                        {
                            timeChooseBtn.setText(R.string.wop2_time_item4);
                            // Mirror of the day sheet: picking time_item4 while the day shows its
                            // third item forces the contact wish to its first option.
                            if (dayChooseBtn.getText().toString().equals(getString(R.string.wop2a_day_item3)))
                            {
                                contactWishBtn.setText(R.string.wop2a_contact_item1);
                                dayChooseBtn.setText(R.string.wop2a_day_item3);
                                timeChooseBtn.setText(R.string.wop2_time_item4);
                                dayChooseBtn.setEnabled(true);
                                timeChooseBtn.setEnabled(true);
                            }
                        }
                    }
                }).setCancelText(getString(R.string.cancel)).show();
                break;
            case R.id.base_top_left_btn:
                finish();
                break;
            case R.id.awop_commit_btn:
                // Nothing is written to the bean unless every check passes; on the first failure
                // the user sees one dialog and stays on the form.
                if (checkInput())
                {
                    commit();
                }

                break;
            case R.id.awop_cancel_btn:
                finish();
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, showing its message in a dialog and
     * returning false. Only when all pass are the three choice texts cached in contactWish,
     * wishDay and wishTime for commit. The memo field is not checked.
     */
    private boolean checkInput()
    {
        //姓名
        if (inputName.getText().toString().isEmpty())
        {
            DialogFactory.showDismissDialog(this, R.string.wop2_input_err1, R.string.dialog_ok_en);
            return false;
        }

        // 假名 不为空
        if (inputNickName.getText().toString().isEmpty())
        {
            DialogFactory.showDismissDialog(this, R.string.wop2_input_err2, R.string.dialog_ok_en);
            return false;
        }


        // 假名只能是平假名
        if (!CommonMethod.isCheck(inputNickName.getText().toString(), "^[ぁ-ろわをん" + "ー" + " " + "　\r\n\t]*$"))
        {
            // Reached when the nickname holds any character outside the anchored class: hiragana
            // from ぁ up to ろ, plus わ, を, ん, the long vowel mark ー, ASCII and full-width spaces,
            // tab, CR and LF. For example かな passes, while カナ or kana fails.
            DialogFactory.showDismissDialog(this, R.string.wop2_input_err3, R.string.dialog_ok_en);
            return false;
        }
        // 邮箱  不为空
        if (inputMail.getText().toString().isEmpty())
        {
            DialogFactory.showDismissDialog(this, R.string.wop2_input_err4, R.string.dialog_ok_en);
            return false;
        }
        // 邮箱  规则
        if (!CommonMethod.isCheck(inputMail.getText().toString(), CheckRule.CHECK_MAIL))
        {
            DialogFactory.showDismissDialog(this, R.string.wop2_input_err5, R.string.dialog_ok_en);
            return false;
        }
        // 邮箱  确认 邮箱
        if (!confirmEmail.getText().toString().equals(inputMail.getText().toString()))
        {
            DialogFactory.showDismissDialog(this, R.string.wop2_input_err8, R.string.dialog_ok_en);
            return false;
        }


        // 联系电话   不为空 规则
        if (inputTel.getText().toString().isEmpty() || inputTel.getText().toString().contains("+81") || inputTel.getText().toString().length() < 6)
        {
            // Rejects an empty number, one containing "+81" anywhere, or one shorter than six
            // characters; 12345 fails on length, 123456 passes.
            DialogFactory.showDismissDialog(this, R.string.wop2_input_err6, R.string.dialog_ok_en);
            return false;
        }
        contactWish = contactWishBtn.getText().toString();
        wishDay = dayChooseBtn.getText().toString();
        wishTime = timeChooseBtn.getText().toString();

        return true;
    }

    private void commit()
    {
        // Copies the checked fields into the bean received in init; the memo is taken as typed and
        // may be empty.
        webOrderBean.setUserName(inputName.getText().toString());
        webOrderBean.setUserNickName(inputNickName.getText().toString());
        webOrderBean.setEmail(inputMail.getText().toString());
        webOrderBean.setTel(inputTel.getText().toString());
        webOrderBean.setContactWish(contactWish);
        webOrderBean.setWishDay(wishDay);
        webOrderBean.setWishTime(wishTime);
        webOrderBean.setMemo(inputOther.getText().toString());

        Intent intent = new Intent(this, ConfirmWebOrderActivity.class);
        intent.putExtra("webOrderBean", webOrderBean);

        intent.putExtra("fromActivity", fromActivity);
        if (!fromActivity)
        {
            intent.putExtra("selectId", selectId);
        }
        // Started for a result so that onActivityResult can close this step once the order is
        // confirmed.
        startActivityForResult(intent, COMMIT_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK answer to COMMIT_REQUEST is passed up and closes this step; any other result
        // leaves the form open for editing.
        if (requestCode == COMMIT_REQUEST && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void getUserInfo()
    {
        // The progress dialog is closed in all three outcomes below, and each of them posts
        // exactly one message, so init runs once.
        this.showProgressDialog();
        GetDetailsHandler getDetailsHandler = new GetDetailsHandler()
        {
            @Override
            public void onSuccess(CognitoUserDetails cognitoUserDetails)
            {
                WebOrderPage2Activity.this.cancelDialog();
                Map<String, String> info = cognitoUserDetails.getAttributes().getAttributes();
                // Attributes are saved before init is triggered because init reads them back
                // through SharePreHelper.getUserInfo.
                SharePreHelper.setUserInfo(WebOrderPage2Activity.this, info);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(Exception e)
            {
                WebOrderPage2Activity.this.cancelDialog();
                // On failure init still runs, prefilling from whatever SharePreHelper already
                // holds.
                handler.sendEmptyMessage(0);
            }
        };

        try
        {
            TBApplication application = (TBApplication) getApplication();
            // The details request reports through the handler above; an exception thrown while
            // getting the pool or user, or starting the request, falls to the catch, which still
            // runs init.
            application.getUserPool().getUser(SharePreHelper.getUerId(this)).getDetailsInBackground(getDetailsHandler);
        }
        catch (Exception e)
        {
            this.cancelDialog();
            handler.sendEmptyMessage(0);
        }
    }
}
