/*
 * Holds a player's outcome in one challenge game, including answer counts and rank.
 */
package com.gz.lian.mode;

public class ChallengeResult {
    public long id;
    public long game_id;
    public int total;
    public int right;
    public int score;
    public int rank;
    public int total_time;
    public int has_opened;
    public int has_quitted;
}
