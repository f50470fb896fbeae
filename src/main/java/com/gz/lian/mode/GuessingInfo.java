/*
 * Summarises a user's guessing counts and the diamonds won and bet.
 */
package com.gz.lian.mode;

public class GuessingInfo {
    public int guessing_num;
    public int not_open_prize_num;
    public int not_guessing_num;	// 未参与个数
    public float total_win_diamond;	//	自己的中奖钻石总数
    public float total_bet_diamond;	//	   自己总的投注钻石总数
}
