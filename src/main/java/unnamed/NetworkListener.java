/*
 * Callback contract through which a caller posts messages, checks a token's access to a segment,
 * scores segments and switches mode.
 */
package unnamed;

public interface NetworkListener {

	public void showMessage(MapDataStore fig, boolean force, String text);

	public boolean checkAccess(Token token, Segment seg);

	public int computeResult(Token token, Segment line, Segment curseg, boolean myScore, boolean backScore,
			int connectedSegs);

	public void setMode(int mode);
}
