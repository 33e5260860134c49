/*
 * Adapts a MoBinary to an InputStream by reading it in chunks of _buffsize bytes (8192 unless
 * given) into a reusable buffer and serving reads from that buffer. When readStream returns zero
 * or fewer bytes, _byteCount becomes -1, which marks end of stream for good, so readStream is not
 * called again. MoException is rethrown as IOException.
 */
package com.sybase.sup.client.persistence;

import com.sybase.mo.MoBinary;
import com.sybase.mo.MoException;

import java.io.IOException;
import java.io.InputStream;

public class MoBinaryInputStream extends InputStream {

	private int _buffsize = 8192;
	private MoBinary _moBin;
	private byte[] _buff = null;
	private int _pos = 0;
	private int _byteCount = 0;

	public MoBinaryInputStream(final MoBinary moBin) {
		_moBin = moBin;
	}

	public MoBinaryInputStream(final MoBinary moBin, final int bufferSize) {
		_moBin = moBin;
		_buffsize = bufferSize;
	}

	@Override
	public int read() throws IOException {

		refreshBufferIfNeeded();

		if (_byteCount == -1)
			return -1;
		else {
			// Masks to 0-255, so the byte 0xFF is returned as 255 rather than -1, which would mean
			// end of stream.
			return _buff[_pos++] & 0xFF;
		}

	}

	private void refreshBufferIfNeeded() throws IOException {

		if ((_buff == null || _pos >= _byteCount) && _byteCount > -1) {
			if (_buff == null) {
				_buff = new byte[_buffsize];
			}

			_pos = 0;
			try {
				_byteCount = _moBin.readStream(_buff, _buff.length);

				if (_byteCount <= 0) {
					_byteCount = -1;
					_buff = null;
				}
			} catch (MoException e) {
				throw new IOException(e.getMessage());
			}
		}
	}

	@Override
	public int read(byte[] b, int offset, int length) throws IOException {

		int result = 0;

		if (offset > b.length || offset < 0) {
			throw new ArrayIndexOutOfBoundsException();
		}
		if (length < 0 || length > b.length - offset) {
			throw new ArrayIndexOutOfBoundsException();
		}

		refreshBufferIfNeeded();

		if (_byteCount == -1)
			result = -1;
		else {
			// Returns at most what is left of the current chunk, so a request for 100 bytes with
			// 30 buffered returns 30, and callers must loop for more.
			if (length >= _byteCount - _pos) {
				System.arraycopy(_buff, _pos, b, offset, _byteCount - _pos);
				result = _byteCount - _pos;
				_pos = _byteCount;
			} else {
				System.arraycopy(_buff, _pos, b, offset, length);
				result = length;
				_pos += length;
			}
		}

		return result;
	}
}
