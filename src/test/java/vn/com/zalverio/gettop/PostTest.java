/*
 * Drives the program end to end against GraphApiStub, started as a child JVM on a free local port
 * with one post that has text and one that has none. Name order is forced because d_ kills that
 * shared server, so it must run last. Test a works through the Swing frame from Main; c and d call
 * Post directly and wait for its update callback.
 */
package vn.com.zalverio.gettop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import facebook4j.Comment;
import facebook4j.FacebookException;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Runs the program against the Graph API stand-in in stubs/; the last test stops the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PostTest {

	private static final String POST_ID = "1_2";
	private static final String MESSAGE = "Selling a bike";
	private static final String EMPTY_POST_ID = "1_3";
	private static Process stub;

	@BeforeClass
	public static void startStub() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		String port = String.valueOf(socket.getLocalPort());
		socket.close();
		// Runs the stub's source file with the current JRE's launcher; the path is relative, so
		// the tests must run from the project root.
		stub = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/GraphApiStub.java", port, POST_ID + "=" + MESSAGE, EMPTY_POST_ID).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Waits for the stub's startup line, printed only after server.start(), so no request
		// meets an unbound port.
		new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		System.setProperty("facebook4j.restBaseURL", "http://localhost:" + port + "/");
	}

	@AfterClass
	public static void stopStub() {
		stub.destroy();
	}

	/**
	 * b_ expects this constructor to throw for an unknown ID, so it queries the server.
	 */
	private static Post newPost(String postId) throws FacebookException {
		return new Post("appId", "appSecret", "accessToken", postId);
	}

	@Test
	public void a_startKeepsThePostOnTopUntilStopOrClose() throws Exception {
		// Seeds comments that a_ checks later: "Up 7" gone, "Nice bike" kept, "Up 0" added.
		Post seed = newPost(POST_ID);
		seed.facebook.commentPost(POST_ID, "Up 7");
		seed.facebook.commentPost(POST_ID, "Nice bike");
		// main only queues the frame via invokeLater; the event queue runs tasks in order, so the
		// frame exists inside the invokeAndWait below.
		Main.main(new String[] { "appId", "appSecret", "accessToken" });
		final PostFrame[] frame = new PostFrame[1];
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				for (Frame each : Frame.getFrames()) {
					if (each instanceof PostFrame) {
						frame[0] = (PostFrame) each;
					}
				}
				((JTextField) frame[0].getContentPane().getComponent(0)).setText(POST_ID);
				frame[0].btnStartStop.doClick();
			}
		});
		// Polls up to 100 times, 100 ms apart (about 10 s), for the post's message to appear.
		for (int i = 0; i < 100 && !MESSAGE.equals(frame[0].textAreaMessage.getText()); i++) {
			Thread.sleep(100);
		}
		assertEquals(MESSAGE, frame[0].textAreaMessage.getText());
		assertEquals(Color.GREEN, frame[0].textAreaError.getBackground());
		assertEquals("Stop", frame[0].btnStartStop.getText());
		List<String> comments = new ArrayList<String>();
		for (Comment comment : seed.facebook.getPostComments(POST_ID)) {
			comments.add(comment.getMessage());
		}
		assertFalse(comments.contains("Up 7"));
		assertTrue(comments.contains("Nice bike"));
		assertTrue(comments.contains("Up 0"));
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				frame[0].btnStartStop.doClick();
			}
		});
		assertEquals("Start", frame[0].btnStartStop.getText());
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				frame[0].btnStartStop.doClick();
				frame[0].dispatchEvent(new WindowEvent(frame[0], WindowEvent.WINDOW_CLOSING));
			}
		});
		// dispose() queues WINDOW_CLOSED; let it run before looking at the post.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// Read by reflection; setAccessible allows this even if PostFrame keeps the field private.
		Field post = PostFrame.class.getDeclaredField("post");
		post.setAccessible(true);
		assertEquals(Post.Status.PAUSE, ((Post) post.get(frame[0])).getStatus());
	}

	@Test
	public void b_unknownPostIsRefused() {
		try {
			newPost("404");
			fail();
		} catch (FacebookException e) {
			assertTrue(e.getMessage().contains("Unknown object or path: GET /404"));
		}
	}

	/**
	 * Returns whether onUpdated fired within 30 s; stop() runs either way.
	 */
	private static boolean startAndWaitForUpdate(Post post) throws InterruptedException {
		final CountDownLatch updated = new CountDownLatch(1);
		post.setPostUpdated(new Post.PostUpdated() {
			public void onUpdated() {
				updated.countDown();
			}
		});
		post.start();
		boolean called = updated.await(30, TimeUnit.SECONDS);
		post.stop();
		return called;
	}

	@Test
	public void c_postWithoutTextIsCommentedOn() throws Exception {
		Post post = newPost(EMPTY_POST_ID);
		assertTrue(startAndWaitForUpdate(post));
		assertTrue(post.isSuccess());
	}

	@Test
	public void d_failedCommentIsReported() throws Exception {
		Post post = newPost(POST_ID);
		// The Post was built while the stub was up; waitFor makes sure the port is closed before
		// start(), so the comment call fails.
		stub.destroy();
		stub.waitFor();
		assertTrue(startAndWaitForUpdate(post));
		assertFalse(post.isSuccess());
		assertNotNull(post.getError());
	}
}
