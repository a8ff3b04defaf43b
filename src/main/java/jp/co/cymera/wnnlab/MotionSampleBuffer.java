/*
 * Keeps at most the four latest pointer samples in time order from index 0, shifting stale ones
 * out before writing the new one.
 */
package jp.co.cymera.wnnlab;

public final class MotionSampleBuffer {

	public final float[] xs = new float[4];
	public final float[] ys = new float[4];
	public final long[] times = new long[4];

	public float velocityX;
	public float velocityY;

	/**
	 * Appends a sample to the ring of the last four samples, dropping
	 * samples older than 200 ms (or the oldest one when the buffer is full).
	 */
	public final void addSample(float x, float y, long time) {
		int i = -1;
		int j;
		for (j = 0; j < 4 && this.times[j] != 0L ; j++) {
			if (this.times[j] < time - 200L) {
				i = j;
			}
		}
		if ((j == 4) && (i < 0)) {
			i = 0;
		}
		if (i == j)
			i--;
		if (i >= 0) {
			int k = 3 - i;
			System.arraycopy(this.xs, i + 1, this.xs, 0, k);
			System.arraycopy(this.ys, i + 1, this.ys, 0, k);
			System.arraycopy(this.times, i + 1, this.times, 0, k);
			j -= (i + 1);
		}
		this.xs[j] = x;
		this.ys[j] = y;
		this.times[j] = time;
		// A zero time marks the first free slot and ends the scan on the next call, so a sample
		// timed at 0 counts as empty.
		if (j + 1 < 4)
			this.times[(j + 1)] = 0L;
	}
}
