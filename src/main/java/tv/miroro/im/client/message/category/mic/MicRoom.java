/*
 * Plain holder for a room's id and name, filled by MicRoomDeserializer. Id defaults to 0 and name
 * to an empty string.
 */
package tv.miroro.im.client.message.category.mic;

/**
 * 麦聊房间
 */
public class MicRoom {

    private long id = 0L;

    private String name = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "MicRoom{" + "id=" + id + ", name=" + name + "}";
    }
}
