package com.valrazo.android.model;

/**
 * A user. token is only sent to the user himself; is_follow 1 when the viewer follows him.
 */
public class ItemUser {
    public long uid;
    public String token;
    public String nickname;
    public String pic;
    public String bgpic;
    public int foll_pop;
    public int fans_pop;
    public int is_follow;
}
