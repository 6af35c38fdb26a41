/*
 * Swing window with a post id field, a Start/Stop button, an area for the post text and an error
 * area coloured by the last result. Each Start builds a new Post from the constructor's
 * credentials and the typed id, registers this frame as its listener and starts it. Stop halts the
 * current Post. The Post's timer thread calls onUpdated to refresh the window, and closing the
 * window stops the Post.
 */
package vn.com.zalverio.gettop;

import facebook4j.FacebookException;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class PostFrame extends JFrame implements Post.PostUpdated{

	private Post post;
	
	private JPanel contentPane;
	private JTextField textFieldPostId;
	JButton btnStartStop;
	JTextArea textAreaMessage;
	JTextArea textAreaError;
	private JLabel lblPostId;
	
	public PostFrame(final String appId, final String appSecret, final String accessToken) {
		setResizable(false);
		// DISPOSE_ON_CLOSE is what makes windowClosed fire below.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// Closing the window stops the post, so no timer goes on commenting without it.
				if (post != null) {
					post.stop();
				}
			}
		});
		
		setBounds(100, 100, 344, 274);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With no layout, every component is placed by its setBounds values.
		contentPane.setLayout(null);
		
		textFieldPostId = new JTextField();
		textFieldPostId.setBounds(10, 11, 199, 20);
		contentPane.add(textFieldPostId);
		textFieldPostId.setColumns(10);
		
		textAreaMessage = new JTextArea();
		textAreaMessage.setEditable(false);
		textAreaMessage.setBounds(10, 42, 199, 148);
		contentPane.add(textAreaMessage);
		
		textAreaError = new JTextArea();
		textAreaError.setEditable(false);
		textAreaError.setBounds(10, 202, 199, 22);
		contentPane.add(textAreaError);
		
		btnStartStop = new JButton("Start");
		btnStartStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each start makes a new Post, so the count restarts at 0 and leftover "Up"
				// comments are cleared again.
				if (post == null || post.getStatus() != Post.Status.RUNNING) {
					try {
						post = new Post(appId, appSecret, accessToken, textFieldPostId.getText());
						post.setPostUpdated(PostFrame.this);
					} catch (FacebookException e1) {
						e1.printStackTrace();
						// On failure the earlier Post, if any, is kept and the button text is left
						// as it was.
						JOptionPane.showMessageDialog(PostFrame.this, e1.getMessage());
						return;
					}
					
					post.start();
				} else {
					post.stop();
				}
				
				// The first comment has not run yet, so the colour shows the new Post's null error
				// (green) until onUpdated repaints it.
				btnStartStop.setText(post.getStatus() == Post.Status.RUNNING ? "Stop" : "Start");
				textAreaError.setBackground(post.isSuccess() ? Color.GREEN : Color.RED);
			}
		});
		btnStartStop.setBounds(224, 67, 89, 61);
		contentPane.add(btnStartStop);
		
		lblPostId = new JLabel("Post id");
		lblPostId.setBounds(219, 14, 46, 14);
		contentPane.add(lblPostId);
	}

	@Override
	public void onUpdated() {
		// Post calls this from its timer thread; the window is changed on the event thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				btnStartStop.setText(post.getStatus() == Post.Status.RUNNING ? "Stop" : "Start");
				textAreaError.setBackground(post.isSuccess() ? Color.GREEN : Color.RED);
				textAreaMessage.setText(post.getMessage());
				// On success getError is null, which empties the area.
				textAreaError.setText(post.getError());
			}
		});
	}
}
