/*
 * Shows a scrollable text fetched remotely: the wordUrl extra is sent as xmlFlag through
 * LambdaHelper.getAllXml on a worker thread, the reply is parsed as XML for its Message element,
 * and the outcome is posted to a handler. That handler runs on the main thread, removes the
 * progress dialog shown before the thread started, and either sets the text or shows an error
 * dialog whose OK button closes the screen.
 */
package com.peltevia.tbwest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.peltevia.tbwest.R;
import com.peltevia.tbwest.aws.LambdaHelper;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WordGuideActivity extends Activity
{
    private static final int GET_WORD_SUCCESS = 0;
    private static final int GET_WORD_FAIL = 1;

    private TextView tv;
    private ImageView backBtn;
    /**
     * Only the latest progress dialog is referenced; showProgressDialog cancels the previous one
     * first.
     */
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_guide);
        tv = (TextView) findViewById(R.id.awg_tv);
        tv.setMovementMethod(new ScrollingMovementMethod());
        backBtn = (ImageView) findViewById(R.id.awg_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WordGuideActivity.this.finish();
            }
        });
        Intent intent = getIntent();
        // Read on the main thread and captured as final so the worker thread can use it.
        final String xmlFlag = intent.getStringExtra("wordUrl");

        showProgressDialog();
        // The network call runs off the main thread; its result comes back only through handler.
        new Thread()
        {
            @Override
            public void run()
            {
                getWord(xmlFlag);
            }
        }.start();
    }

    /**
     * Every failure path sends GET_WORD_FAIL exactly once and returns. Success sends the parsed
     * text in obj.
     */
    private void getWord(String xmlFlag)
    {
        String result = null;
        try
        {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("xmlFlag", xmlFlag);
            // Any exception from building or sending the request sends the failure message and
            // stops.
            result = LambdaHelper.getAllXml(this, jsonRequest);
        }
        catch (Exception e)
        {
            handler.sendEmptyMessage(GET_WORD_FAIL);
            return;
        }

        // A null or empty reply counts as a failure, the same as an exception.
        if (result == null || result.equals(""))
        {
            handler.sendEmptyMessage(GET_WORD_FAIL);
        }
        else
        {
            try
            {
                result = parseWordGuide(result);
            }
            catch (Exception e)
            {
                handler.sendEmptyMessage(GET_WORD_FAIL);
                return;
            }

            // An empty parse result, for example from XML without any Message element, is also
            // treated as failure.
            if (result == null || result.equals(""))
            {
                handler.sendEmptyMessage(GET_WORD_FAIL);
            }
            else
            {
                Message message = handler.obtainMessage(GET_WORD_SUCCESS);
                message.obj = result;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Walks all events and keeps the text of the last Message start tag seen, so
     * <r><Message>a</Message><Message>b</Message></r> yields b; returns the empty string when none
     * is found. nextText throws if a Message element contains child tags, which getWord turns into
     * a failure.
     */
    private String parseWordGuide(String xml) throws XmlPullParserException, IOException
    {
        String txt = "";
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(new StringReader(xml));
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            String nodeName = "";
            switch (eventType)
            {
                case XmlPullParser.END_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    nodeName = xmlPullParser.getName();
                    if (nodeName.equals("Message"))
                    {
                        txt = xmlPullParser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            // After nextText the parser sits on Message's end tag, so next moves past it.
            eventType = xmlPullParser.next();
        }
        return txt;
    }

    /**
     * Built on the main thread while the activity is constructed, so handleMessage runs there and
     * may touch views.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case GET_WORD_SUCCESS:
                    WordGuideActivity.this.cancelDialog();
                    String text = (String) msg.obj;
                    tv.setText(text);
                    break;
                case GET_WORD_FAIL:
                    // Exceptions while closing or showing dialogs are swallowed; the negative
                    // button has no callback of its own and does not close the screen.
                    try
                    {
                        WordGuideActivity.this.cancelDialog();
                        new MaterialDialog.Builder(WordGuideActivity.this).content(R.string.common_connect_err).positiveText(R.string.dialog_ok).onPositive(new MaterialDialog.SingleButtonCallback()
                        {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which)
                            {
                                WordGuideActivity.this.finish();
                            }
                        }).negativeText(R.string.dialog_cancel).show();
                    }
                    catch (Exception e)
                    {
                    }
                    break;
            }
        }
    };


    protected void showProgressDialog()
    {
        // Cancels any earlier dialog first so repeated calls never leave one on screen
        // unreferenced.
        this.cancelDialog();
        progressDialog = new MaterialDialog.Builder(this).content(R.string.loading).progress(true, 0).show();
    }

    protected void cancelDialog()
    {
        // Does nothing before any dialog exists; the field keeps the cancelled dialog, so a second
        // call cancels it again.
        if (progressDialog != null)
        {
            progressDialog.cancel();
        }
    }
}
