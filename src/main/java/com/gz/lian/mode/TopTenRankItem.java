/*
 * One leaderboard row: nickname, avatar, rank string, diamond, point, power and an is_self int.
 */
package com.gz.lian.mode;

public class TopTenRankItem {

    public String nickname;
    public double diamond;
    public int is_self;
    public String avatar;
    public String rank;
    public float point;
    public int power;
}
