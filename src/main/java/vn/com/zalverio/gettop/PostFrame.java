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
	private JTextField textField;
	JButton btnNewButton;
	JTextArea textArea;
	JTextArea textArea_1;
	private JLabel lblPostId;
	
	public PostFrame(final String appId, final String appSecret, final String accessToken) {
		setResizable(false);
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
		contentPane.setLayout(null);
		
		textField = new JTextField();
		textField.setBounds(10, 11, 199, 20);
		contentPane.add(textField);
		textField.setColumns(10);
		
		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setBounds(10, 42, 199, 148);
		contentPane.add(textArea);
		
		textArea_1 = new JTextArea();
		textArea_1.setEditable(false);
		textArea_1.setBounds(10, 202, 199, 22);
		contentPane.add(textArea_1);
		
		btnNewButton = new JButton("Start");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Every Start builds a new Post. Its constructor clears earlier "Up" comments, and
				// the counter restarts at 0.
				if (post == null || post.getStatus() != Post.Status.RUNNING) {
					try {
						post = new Post(appId, appSecret, accessToken, textField.getText());
						post.setPostUpdated(PostFrame.this);
					} catch (FacebookException e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(PostFrame.this, e1.getMessage());
						return;
					}
					
					post.start();
				} else {
					post.stop();
				}
				
				btnNewButton.setText(post.getStatus() == Post.Status.RUNNING ? "Stop" : "Start");
				// The first comment runs on another thread, so this colour reflects the state at
				// the click. onUpdated() refreshes it after each comment.
				textArea_1.setBackground(post.isSuccess() ? Color.GREEN : Color.RED);
			}
		});
		btnNewButton.setBounds(224, 67, 89, 61);
		contentPane.add(btnNewButton);
		
		lblPostId = new JLabel("Post id");
		lblPostId.setBounds(219, 14, 46, 14);
		contentPane.add(lblPostId);
	}

	@Override
	public void onUpdated() {
		// Post calls this from its timer thread; the window is changed on the event thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				btnNewButton.setText(post.getStatus() == Post.Status.RUNNING ? "Stop" : "Start");
				textArea_1.setBackground(post.isSuccess() ? Color.GREEN : Color.RED);
				textArea.setText(post.getMessage());
				textArea_1.setText(post.getError());
			}
		});
	}
}
