/*
 * Serializable bundle of a share message body, a picture flag, an auto-start flag and a picture
 * URL, so one object can carry all four.
 */
package tv.miroro.athena.model;

import java.io.Serializable;

import tv.miroro.athena.model.messagebody.ShareMessageBody;

public class IMShareContent implements Serializable {
    private static final long serialVersionUID = -8077521085642062542L;
    public ShareMessageBody body;
    public boolean isSharePic;
    public boolean autoStartIm;
    public String picUrl;
}
