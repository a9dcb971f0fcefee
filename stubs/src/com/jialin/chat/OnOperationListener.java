// Stand-in for the chat widget's OnOperationListener: what MessageInputToolBox reports.
package com.jialin.chat;

public interface OnOperationListener {

	void send(String content);

	void selectedFace(String content);

	void selectedFuncation(int index);
}
