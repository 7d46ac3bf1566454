package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.network.ITopicPublishListener;
import ish.de.ibm.com.bluepostboxsdk.network.Lock;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

/**
 * Base class for all managers like {@link ProviderManager}. Should contain common functionality between managers.
 */
public class BaseManager implements ITopicPublishListener{
    protected final static String TAG = BaseManager.class.getName();
    /**
     * Return error code 0 when no error occured.
     */
    protected static final int RETURN_CODE_OK = 0;

    /**
     * Specify if a message was published on queue
     */
    protected boolean isPublishSuccess;

    /**
     * Used to block some execution until queue:publish is performed asynchronously.
     */
    protected Lock lock = new Lock();

    /**
     * Default constructor
     */
    protected BaseManager() {
        isPublishSuccess = false;
    }

    @Override
    public void onPublishFailure(String topic) {
        LoggingUtil.debug(TAG, "onPublishFailure() for topic :" + topic);

        // Set the flag before unlocking so the result is already in place when the blocked caller
        // resumes.
        isPublishSuccess = false;
        lock.unlock();
    }

    @Override
    public void onPublishSuccess(String topic) {
        LoggingUtil.debug(TAG, "onPublishSuccess() for topic :" + topic);

        // Same order as in onPublishFailure: the flag first, then the unlock.
        isPublishSuccess = true;
        lock.unlock();
    }
}
