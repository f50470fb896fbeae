/*
 * Response model holding a single integer named value and nothing else.
 */
package com.gz.lian.network.response;

public class TaskFinishResp {
	/**
	 * 任务完成后会返回获得的奖励值
	 */
	public int value;
}
