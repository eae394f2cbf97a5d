package standin;

/**
 * Stand-in for the forum directory server (directory.example/directory/sxmlrpc.php): its
 * XML-RPC methods are the public methods taking an XmlRpc.Call.
 */
public class DirectoryStandIn {
}
