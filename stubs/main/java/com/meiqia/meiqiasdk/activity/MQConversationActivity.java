package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Stand-in for Meiqia's chat screen (not the chat service): a placeholder naming the customer it was opened for. */
public class MQConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("在线客服 (stand-in): " + getIntent().getStringExtra("customizedId"));
        setContentView(text);
    }
}
