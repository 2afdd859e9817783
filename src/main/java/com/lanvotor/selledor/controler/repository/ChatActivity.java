/*
 * Runs a one-to-one text chat with the account passed as "userId" through the Hyphenate chat SDK.
 * onCreate wires the views and binds an ArrayAdapter to the lines list. onResume and each send
 * rebuild lines from the SDK's conversation and scroll to the last row. Sending hands the text to
 * the SDK, clears the input and then rebuilds the list.
 */
package com.lanvotor.selledor.controler.repository;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.main.TitleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线客服：显示与客服（extra "userId"）的会话，发送输入的文字消息
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Chat partner id taken from the intent. It is both the recipient of sent messages and the
     * test that tells incoming messages from one's own.
     */
    private String userId;
    private ListView chatList;
    private EditText chatInput;
    private ArrayAdapter<String> adapter;
    /**
     * Backing list shared with the adapter. refreshMessages clears and refills this same instance,
     * so notifyDataSetChanged is enough to show the change.
     */
    private List<String> lines = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        userId = getIntent().getStringExtra("userId");

        TitleFragment titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        titleFragment.setTitleContent("在线客服");
        chatList = (ListView) findViewById(R.id.chat_list);
        chatInput = (EditText) findViewById(R.id.chat_input);
        Button chatSend = (Button) findViewById(R.id.chat_send);
        chatSend.setOnClickListener(this);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
        chatList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshMessages();
    }

    @Override
    public void onClick(View v) {
        String content = chatInput.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the list as it is.
        if (content.length() == 0) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(content, userId);
        EMClient.getInstance().chatManager().sendMessage(message);
        chatInput.setText("");
        refreshMessages();
    }

    /**
     * 重新读取会话中的全部消息，客服发来的标“客服”，自己发的标“我”
     */
    private void refreshMessages() {
        lines.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
        if (conversation != null) {
            for (EMMessage message : conversation.getAllMessages()) {
                // A message counts as incoming only when its sender equals userId; every other
                // message is labelled as one's own.
                String who = userId.equals(message.getFrom()) ? "客服：" : "我：";
                lines.add(who + message.getBody().getMessage());
            }
        }
        adapter.notifyDataSetChanged();
        // Moves the list to the last row so the newest message is visible.
        chatList.setSelection(lines.size() - 1);
    }
}
