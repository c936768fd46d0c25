// Stand-in for Umeng (com.umeng): a plain stand-in for an outside service that can't be had
// here. It sends nothing; it keeps what it is given.
package com.umeng.message.entity;

/** A push message; none ever arrives from the service here. */
public class UMessage {
    public String title;
    public String custom;
}
