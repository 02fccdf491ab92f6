/*
 * Declares audio playback operations: loading a URL at a start position, transport controls and
 * metadata.
 */
package core.schoox.players;

public interface AudioPlayerControls {

	void load(String url, int startingPosition);

	void play();

	boolean isPlaying();

	void pause();

	void stop();

	void seekTo(int position);

	void setMetadata(String title, String artist);
}
