/*
 * Runs one purchase-report pass per WorkManager execution. It starts a purchase query and blocks
 * until BillingReportWorker$1 completes the shared ResultLatch. Work type 1 also re-arms the
 * periodic schedule, using delays read from the input data, before the query starts.
 */
package com.android.billing.compat.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.BillingClientHelper;
import unnamed.BillingReporter;
import unnamed.ResultLatch;

/**
 * 后台工作器，查询本地购买记录并上报满足条件的订阅事件。
 */
public final class BillingReportWorker extends Worker {

    /**
     * 创建后台扫描任务的构造函数，供 [WorkManager] 内部调用。
     *
     * @param appContext 对应的 [Context] 实例。
     * @param workerParams 描述执行限制的工作器参数。
     */
	public BillingReportWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * 同步执行一次本地购买记录查询与上报流程。
     *
     * 最多等待 5 分钟；超时或未得到结果时返回失败结果。
     *
     * @return Worker 结果，指明应如何排程后续执行。
     */
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
		Data inputData = getInputData();
		int type = 2;
		// work_type defaults to 2 when it is missing or not an Integer, and only 1 triggers
		// rescheduling.
		Object obj = inputData.mValues.get("work_type");
		if (obj instanceof Integer) {
			type = (int) obj;
		}
		Thread.currentThread().getName();
		// 类型 1：重新安排周期上报任务
		if (type == 1) {
            // 30 秒
			long startDelay = 30000L;
			Object startDelayObj = inputData.mValues.get("periodic_delay");
			// A value of any type other than Long is ignored and the default is kept, so an
			// Integer 60000 leaves 30000.
			if (startDelayObj instanceof Long) {
				startDelay = (long) startDelayObj;
			}
            // 1 小时
			long period = 3600000L;
			Object periodObj = inputData.mValues.get("periodic_interval");
			if (periodObj instanceof Long) {
				period = (long) periodObj;
			}
			BillingReporter.schedulePeriodic(startDelay, period, true);
		}
		ResultLatch resultLatch = new ResultLatch(0);
		BillingReportWorker$1 queryPurchasesCallback = new BillingReportWorker$1(resultLatch);
		BillingClientHelper.queryPurchases(queryPurchasesCallback);
		// This default is returned when the wait times out or is interrupted.
		Object result = new ListenableWorker.Result.ue20();
		try {
				boolean completed = ((CountDownLatch) resultLatch.latch).await(5 * 60 * 1000, TimeUnit.MILLISECONDS);
				if (completed) {
					result = resultLatch.result;
				}
		} catch (InterruptedException e) {

		}
		ListenableWorker.Result workResult = (ListenableWorker.Result) result;
		// A latch that completed with null also yields a new ue20 result.
		return workResult == null ? new ListenableWorker.Result.ue20() : workResult;
    }
}
