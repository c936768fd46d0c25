/*
 * Declares a task that is started with start() and reports progress through an attached
 * TransferListener, along with a singleton, TransferState, whose getters hand out the integer
 * codes for a transfer's state.
 */
package com.galtevik.scanner.function.download2;

public interface TransferTask
{
    /**
     * 开始执行
     */
    void start();

    /**
     * 绑定数据传递监听器
     *
     * @param listener 监听器实现类
     */
    void attachListener(TransferListener listener);


    final class TransferState
    {
        public static final TransferState INSTANCE = new TransferState();

        /**
         * STATE_NONE has no initializer, so it takes the int default of 0; the getters therefore
         * return -1 for error, 0 for none, 1 for running, 2 for paused and 3 for done.
         */
        private static int STATE_NONE, STATE_ERROR = -1, STATE_RUNNING = 1, STATE_PAUSED = 2, STATE_DONE = 3, STATE_CANCELLED = 4;

        private TransferState()
        {
        }


        public final int getStateError()
        {
            return STATE_ERROR;
        }

        public final int getStateNone()
        {
            return STATE_NONE;
        }

        public final int getStateRunning()
        {
            return STATE_RUNNING;
        }

        public final int getStatePaused()
        {
            return STATE_PAUSED;
        }

        public final int getStateDone()
        {
            return STATE_DONE;
        }

    }

}
