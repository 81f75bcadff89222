package dimes.util;

/**
 * Names of the image resources the GUI loads from the class path.
 */
public class ResourceManager {
	public static final String HAND_GIF_RSRC = "images/hand.gif";
	public static final String PACMAN_GIF_RSRC = "images/pacman.gif";
	public static final String NETWORK_GIF_RSRC = "images/network.gif";
	public static final String FOLDER_DOCUMENTS_GIF_RSRC = "images/folder_documents.gif";
	public static final String FAV_GIF_RSRC = "images/fav.gif";
	public static final String EXEC_GIF_RSRC = "images/exec.gif";
}
