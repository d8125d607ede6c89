/*
 * Plain medal model holding an id, name and picture url, which default to -1 and empty strings.
 * The id and name can be set but are read back only through toString.
 */
package tv.miroro.im.client.medal;

/**
 * @link IM勋章模型
 */
public class Medal {

    private int id = -1;
    private String name = "";
    private String url = "";

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "Medal{" + "id=" + id + ", name='" + name + '\'' + ", url='" + url + '\'' + '}';
	}
}
