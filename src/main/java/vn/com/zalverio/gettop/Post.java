/*
 * Keeps a Facebook post active by posting a numbered "Up" comment through facebook4j again and
 * again, deleting the previous one each time. The constructor signs in with the app credentials
 * and access token, loads the post and deletes each existing comment that contains "Up". start()
 * runs commentAndReschedule on a Timer thread. Each run posts, picks the next delay from the
 * post's comment count and schedules a fresh one-shot timer. stop() and the rescheduling check
 * share this object's monitor, and every run calls the PostUpdated listener, so setPostUpdated
 * must be called before start().
 */
package vn.com.zalverio.gettop;

import facebook4j.Comment;
import facebook4j.Facebook;
import facebook4j.FacebookException;
import facebook4j.FacebookFactory;
import facebook4j.auth.AccessToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Post {

	private static final String TAG = "Post";
	
	/**
	 * Delay after a failed attempt: two minutes.
	 */
	private static final int COMMENT_TIME_DEFAULT = 120 * 1000;
	/**
	 * The delay is the comment count times 30 s, held between 60 s and 10 min: 5 comments give 150
	 * s, 1 comment gives 30 s raised to 60 s, and 25 comments give 750 s cut to 600 s.
	 */
	private static final int COMMENT_BASE_TIME = 30 * 1000;
	private static final int COMMENT_MIN_TIME = 60 * 1000;
	private static final int COMMENT_MAX_TIME = 10 * 60 * 1000;
	
	public enum Status {
		RUNNING, PAUSE
	}
	
	public interface PostUpdated {
		public void onUpdated();
	}
	
	/**
	 * Each Post has its own client, so the credentials set in the constructor apply only to it.
	 */
	public Facebook facebook = new FacebookFactory().getInstance();
	
	private facebook4j.Post mPost;
	
	private String postId;
	
	private String mLastCommentId;
	
	private Status mStatus;
	
	/**
	 * Number put after "Up" in the next comment. It starts at 0 and rises only after a comment is
	 * posted.
	 */
	private int mCount;
	
	/**
	 * Null after a successful run and holds the failure text after a failed one; isSuccess and
	 * getError read it.
	 */
	private String mErrorMessage;
	
	private Timer timer;
	
	private PostUpdated mPostUpdated;
	
	/**
	 * Throws if the post cannot be fetched. The status starts as PAUSE, so nothing is posted until
	 * start().
	 */
	public Post(String appId, String appSecret, String accessToken, String postId) throws FacebookException {
		facebook.setOAuthAppId(appId, appSecret);
        @SuppressWarnings("deprecation")
        AccessToken at = new AccessToken(accessToken);
        facebook.setOAuthAccessToken(at);
        
        this.postId = postId;
        this.mPost = facebook.getPost(postId);
        mStatus = Status.PAUSE;
        mLastCommentId = null;
        mCount = 0;
        
        // Any comment on the post whose text contains "Up" is removed here, whoever wrote it.
        clearComment();
	}
	
    private void commentAndReschedule() {
    	// A task that fires after stop() returns without posting.
    	if (mStatus != Status.RUNNING) {
			return;
		}
    	
        int time = comment();
        // Prints up to the first 100 characters of the post text and the delay in whole minutes,
        // so 150000 ms prints "2min".
        System.out.println("Comment " + getMessage().substring(0, getMessage().length() > 100 ? 100 : getMessage().length()) + " after " + (time / 60 / 1000) + "min");
        
        if (timer != null) {
        	timer.cancel();
        	timer = null;
        }
        
        // The huge period makes this a one-shot task; each run schedules the next one itself,
        // unless stop() ran while comment() was waiting on Facebook.
        synchronized (this) {
        	if (mStatus == Status.RUNNING) {
        		timer = new Timer();
        		timer.scheduleAtFixedRate(new TimerTask() {
        			@Override
        			public void run() {
        				commentAndReschedule();
        			}
        			
        		}, time, Integer.MAX_VALUE);
        	}
        }
        
        // Called after every attempt, whether it succeeded or failed.
        mPostUpdated.onUpdated();
    }
    
    private void clearComment() {
    	List<Comment> listComment = new ArrayList<Comment>();
    	
    	try {
			// If fetching fails, the list stays empty and nothing is deleted.
			listComment = facebook.getPostComments(postId);
		} catch (FacebookException e) {
			e.printStackTrace();
		}
    	
    	for (Comment comment: listComment) {
    		if (comment.getMessage().contains("Up")) {
    			try {
					facebook.deleteComment(comment.getId());
				} catch (FacebookException e) {
					e.printStackTrace();
				}
    		}
    	}
    	
    	mLastCommentId = null;
    }
    
    /**
     * The old comment is deleted before the new one is posted, so this object leaves at most one
     * comment. If the delete throws, nothing is posted and the same id is tried again on the next
     * run.
     */
    private int comment() {
    	try {
			if (mLastCommentId != null) {
				facebook.deleteComment(mLastCommentId);
			}
				
			mLastCommentId = facebook.commentPost(postId, "Up " + mCount);
			mCount++;
			mErrorMessage = null;
			
			// The count is taken after posting, so it includes the new comment.
			int numberOfComment = facebook.getPostComments(postId).size();
			int time = numberOfComment * COMMENT_BASE_TIME;
			time = time < COMMENT_MIN_TIME ? COMMENT_MIN_TIME : time;
			time = time > COMMENT_MAX_TIME ? COMMENT_MAX_TIME : time;
			
			return time;
		} catch (FacebookException e) {
			e.printStackTrace();
			mErrorMessage = e.getMessage();
			
		}
    	return COMMENT_TIME_DEFAULT;
    }
    
    /**
     * The first comment runs at once (delay 0) on a new timer thread. Any earlier timer is
     * cancelled first so that two chains never run side by side.
     */
    public synchronized void start() {
    	mStatus = Status.RUNNING;
    	if (timer != null) {
    		timer.cancel();
    		timer = null;
    	}
    	
    	timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
            	commentAndReschedule();
            }
            
          }, 0, Integer.MAX_VALUE);
    }
    
    public synchronized void stop() {
    	mStatus = Status.PAUSE;
    	if (timer != null) {
    		timer.cancel();
    		timer = null;
    	}
    }
    
    public String getMessage() {
    	// A post without text, such as a photo alone, has no message.
    	return mPost.getMessage() == null ? "" : mPost.getMessage();
    }
    
    public String getTo() {
    	return null;
    }
    
    public String getError() {
    	return mErrorMessage;
    }
    
    /**
     * Also true before any attempt, since the error starts as null.
     */
    public boolean isSuccess() {
    	if (mErrorMessage == null) {
    		return true;
    	}
    	return false;
    }
    
    public void setPostUpdated(PostUpdated postUpdated) {
    	this.mPostUpdated = postUpdated;
    }
    
    public Status getStatus() {
    	return mStatus;
    }
    
    /**
     * When the object is collected, the timer is cancelled and the last comment is removed.
     */
    @Override
    protected void finalize() throws Throwable {
         if (timer != null) {
    		timer.cancel();
    		timer = null;
    	}
         if (mLastCommentId != null) {
    		facebook.deleteComment(mLastCommentId);
    	}
         super.finalize();
    }
}
