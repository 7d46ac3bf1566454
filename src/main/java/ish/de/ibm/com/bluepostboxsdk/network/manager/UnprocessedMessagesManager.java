/*
 * Holds incoming registration-related MQTT responses in a database table until they are handled,
 * so a response that arrives while it cannot be processed is kept. Each saveAndProcess method
 * stores the message in a background task. If an app key is available and MQTT is connected, it
 * then hands the message and its row id to the matching RegisterManager handler. Those handlers
 * delete the row through markMessageAsProcessed once they are done with it.
 * tryToProcessUnprocessedMessages replays every stored row, picking the handler by comparing the
 * stored topic with TopicFactory's subscribe topics.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttManager2;
import ish.de.ibm.com.bluepostboxsdk.database.UnprocessedMessageDao;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnprocessedMessage;
import ish.de.ibm.com.bluepostboxsdk.security.utils.SecurityParametersHandler;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.List;

public class UnprocessedMessagesManager {
    private static UnprocessedMessagesManager instance;
    private static String TAG = UnprocessedMessagesManager.class.getName();
    /**
     * Set when a replay task begins its background work and cleared in its receiver;
     * tryToProcessUnprocessedMessages starts no new replay while it is true.
     */
    private boolean isMessagesProcessingRunnning = false;

    /**
     * Lazily created singleton; the constructor is private, so this is the only way to obtain the
     * manager.
     */
    public static synchronized UnprocessedMessagesManager getInstance() {
        if (instance == null) {
            instance = new UnprocessedMessagesManager();
        }
        return instance;
    }

    private UnprocessedMessagesManager() {

    }


    /*
    * save the message and check db to be sure that is not already received. if is not in db already then
    * add it.
    * */
    private long saveUnprocessedMessage(String topic, String msg) {
        LoggingUtil.debug(TAG, ".saveUnprocessedMessage() entered");

        UnprocessedMessage umsg = new UnprocessedMessage();
        umsg.setTopic(topic);
        umsg.setMessage(msg);

        long messageId;
        // findMessageId returns -1 when no stored row matches umsg, which carries only topic and
        // message. Only then is a row added, so a repeated delivery of the same message reuses the
        // existing id.
        messageId = UnprocessedMessageDao.getInstance().findMessageId(umsg);
        if (messageId == -1) {
            messageId = UnprocessedMessageDao.getInstance().addMessage2(umsg);
        }

        return messageId;
    }

    /*
     * checks if messages can be processed (app key available and mqtt connected)
     * */

    public boolean canProcessMessage() {
        boolean result;
        result = true;
        boolean hasKey = false;

        // getAppKey is called only to see whether it throws, and any exception counts as no key.
        // The MQTT connection is checked only when a key exists; both are needed for true.
        try {
            SecurityParametersHandler.getInstance().getAppKey();
            hasKey = true;
        } catch (Exception e) {
        }

        if (!hasKey) {
            result = false;
        } else {
            if (!(MqttManager2.getInstance2().isMqttConnected2())) {
                result = false;
            }
        }

        return result;
    }

    /*
    * mark message as processed
    * */
    public synchronized void markMessageAsProcessed(long messageId) {
        // Called by RegisterManager's handlers, so a row stays stored until one of them decides
        // its message is finished.
        UnprocessedMessageDao.getInstance().deleteMessage2(messageId);
    }


    /*
     * save message as unprocessed and try to process if possible
     * */
    public synchronized void saveAndProcessProviderKeysMessage(final String topic, final String msg) {
        BluePostBoxTask task = new BluePostBoxTask(new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {

                // The message is saved before canProcessMessage is checked, so a message that
                // cannot be handled now stays stored for tryToProcessUnprocessedMessages. The
                // handler runs its own task, so this task returns null and the empty receiver has
                // nothing to do.
                long messageId = saveUnprocessedMessage(topic, msg);

                if (canProcessMessage()) {
                    RegisterManager.getInstance().processProviderKeysResponse(msg, messageId);
                }

                return null;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse data) {
            }
        });

        task.execute();
    }

    public synchronized void saveAndProcessRegisterMessage(final String topic, final String msg) {
        BluePostBoxTask task = new BluePostBoxTask(new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {

                // Same save-then-try order as for provider keys messages.
                long messageId = saveUnprocessedMessage(topic, msg);

                if (canProcessMessage()) {
                    RegisterManager.getInstance().processReqisterResponse(msg, messageId);
                }

                return null;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse data) {
            }
        });

        task.execute();

    }

    public synchronized void saveAndProcessVerifyRegistrationMessage(final String topic, final String msg) {
        BluePostBoxTask task = new BluePostBoxTask(new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {

                UnprocessedMessage umsg = new UnprocessedMessage();
                umsg.setTopic(topic);
                umsg.setMessage(msg);

                // Adds a row directly, without the findMessageId lookup used by
                // saveUnprocessedMessage, so every call stores a new row and id.
                long messageId = UnprocessedMessageDao.getInstance().addMessage2(umsg);

                if (canProcessMessage()) {
                    RegisterManager.getInstance().processVerifyRegistration(msg, messageId);
                }

                return null;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse data) {
            }
        });

        task.execute();
    }

    /*
     * tries to process all unprocessed messages from the unprocessed messages table
     * */
    public void tryToProcessUnprocessedMessages() {
        LoggingUtil.debug(TAG, ".tryToProcessUnprocessedMessages() entered");

        if (!isMessagesProcessingRunnning) {
            BluePostBoxTask bluePostBoxTask = new BluePostBoxTask(new IBackgroundExecutor() {
                @Override
                public Object executeInBackground() throws Exception {
                    // The loop below only starts the handlers' own tasks and does not wait for
                    // them. The flag is therefore cleared once dispatch ends, while handlers may
                    // still be running.
                    isMessagesProcessingRunnning = true;
                    if (!canProcessMessage()) {
                        LoggingUtil.debug(TAG, ".tryToProcessUnprocessedMessages() processing conditions not met");
                    } else {
                        List<UnprocessedMessage> msgs = UnprocessedMessageDao.getInstance().getAllMessages();
                        LoggingUtil.debug(TAG, ".tryToProcessUnprocessedMessages() try to process nr of messages:" + msgs.size());

                        // Each row is dispatched by its topic. A row matching none of the three
                        // subscribe topics is left in the table untouched. Those topics are built
                        // with the current app id, so a row stored under another app id also
                        // stays.
                        for (UnprocessedMessage msg : msgs) {

                            LoggingUtil.debug(TAG, ".tryToProcessUnprocessedMessages() start processing messageId :" + msg.getId() + " on topic: " + msg.getTopic());

                            if (TopicFactory.isRegisterTopic(msg.getTopic())) {
                                RegisterManager.getInstance().processReqisterResponse(msg.getMessage(), msg.getId());
                            } else if (TopicFactory.isProviderKeysTopic(msg.getTopic())) {
                                RegisterManager.getInstance().processProviderKeysResponse(msg.getMessage(), msg.getId());
                            } else if (TopicFactory.isVerifyRegistrationTopic(msg.getTopic())) {
                                RegisterManager.getInstance().processVerifyRegistration(msg.getMessage(), msg.getId());
                            }
                        }
                    }


                    return null;
                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(BluePostBoxTaskResponse data) {
                    isMessagesProcessingRunnning = false;

                }
            });

            // Submitted to AsyncTask's shared thread pool executor, so the replay can run
            // alongside other tasks.
            bluePostBoxTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
