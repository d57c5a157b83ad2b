package com.youku.playerservice.ad;

/**
 * One ad of an ad server answer: its resource (RS), its link URL (LU), and where it stands: the
 * answer's position (POSITION) and its 1-based place in the answer (INDEX).
 */
public class AdvInfo {
	public int POSITION;
	public int INDEX;
	public String LU;
	public String RS;
}
