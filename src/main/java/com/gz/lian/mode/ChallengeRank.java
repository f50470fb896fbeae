/*
 * One leaderboard row: player display data, time, rank, score and self flag.
 */
package com.gz.lian.mode;

public class ChallengeRank {
    public String nickname;
    public String avatar;
    public long total_time;
    public int rank;
    public int score;
    public int is_self;
}
