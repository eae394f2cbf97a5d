package standin;

/**
 * Stand-in for one forum's API server (<forum url>/mobiquo/mobiquo.php) and its files. Its
 * XML-RPC methods are the public methods taking an XmlRpc.Call of the handler objects that
 * getHandlers lists (this one and one per group of calls), which share this forum's state.
 */
public class ForumStandIn {
	private final String host;

	public ForumStandIn(String host) {
		this.host = host;
	}

	public Object[] getHandlers() {
		return new Object[] { this };
	}

	/**
	 * Icons, avatars and attachments: a file of that name from stubs/data/files, else the
	 * placeholder picture for any image path.
	 */
	public byte[] getFile(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] file = Table.bytes("files/" + name);
		if (file == null && name.matches(".*\\.(png|jpg|jpeg|gif)$")) {
			file = Table.bytes("files/placeholder.png");
		}
		return file;
	}
}
