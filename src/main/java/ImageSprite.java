/*
 * Builds MIDP Image objects from bytes. readSprite assembles a buffer from header fields and
 * chunks read from a DataReader. loadImage then writes a 16-bit length and the decoded image bytes
 * into that buffer from offset 33 and lets Image.createImage decode the whole buffer. The string
 * constructor instead loads a named resource.
 */
import javax.microedition.lcdui.Image;

public class ImageSprite extends Graphic {

	public Image image;

	public final Image getImage() {
		return image;
	}

	public final void loadImage(byte[] buffer, byte[] data)
	{
		int length = data.length;

		// Example: 1004 data bytes give 1000, stored as 0x03 and 0xE8 in bytes 35 and 36; only the
		// low 16 bits are kept.
		int imageLength = length - 4;
		buffer[1 + 32] = buffer[2 + 32] = 0;
		buffer[3 + 32] = (byte) (imageLength >>> 8);
		buffer[4 + 32] = (byte) (imageLength);

		ShortStrings.writeUtf16("", buffer, 5 + 32);
		// The buffer needs room for 41 plus data.length bytes, or arraycopy throws.
		System.arraycopy(data, 0, buffer, 9 + 32, length);

		Image img = Image.createImage(buffer, 0, buffer.length);
		width = (short) img.getWidth();
		height = (short) img.getHeight();
		this.image = img;
	}

	public final void initFrom(Graphic source, byte[] data)
	{
		loadImage(source.data, Decoder.decode(data));
		this.data = null;
	}

	public final void copySize(Graphic other) {
		width = other.width;
		height = other.height;
	}

	// rebuilds the image bytes from the chunks stored in the reader
	public void readSprite(DataReader reader)
	{
		int length = reader.readInt();
		short stripLength = reader.readShort();
		short maskLength = reader.readShort();
		boolean keepData = reader.readBoolean();

		int maxBuffer = 1 + 32;
		int stripsize = stripLength * 3;
		if(stripLength > 0) {
			stripsize += 8 + 4;
			maxBuffer += stripsize;
		}
		if(maskLength > 0) {
			maxBuffer += maskLength + 8 + 4;
			length -= maskLength + 4;
		}

		// A new array starts zeroed, so the strip region skipped below stays as zero bytes.
		byte[] buffer = new byte[maxBuffer + (4 + length - 21 + 10 + 4)];
		int i = writeChunk(reader, 8 + 8 + 1, buffer, ShortStrings.writeUtf16("", buffer, 0));

		i += stripsize;

		if(maskLength > 0)
		{
			buffer[i++] = 0;
			buffer[i++] = 0;
			buffer[i++] = (byte) (maskLength >>> 8);
			buffer[i++] = (byte) (maskLength);
			i = writeChunk(reader, maskLength + 4, buffer, ShortStrings.writeUtf16("", buffer, i));
		}

		i = writeChunk(reader, 4, buffer, i);
		i = ShortStrings.writeUtf16("", buffer, i);
		i = writeChunk(reader, length - 21, buffer, i);

		ShortStrings.writeUtf16("", buffer, i);

		byte[] image = Decoder.decode(Decoder.decode(reader.readBlock((byte) 33, false, false)));
		loadImage(buffer, image);
		// The assembled buffer is kept in data only when the header's flag asked for it.
		data = keepData ? buffer : null;
	}

	public static int writeChunk(DataReader reader, int length,
			byte[] dest, int destOffset) {
		reader.read(dest, destOffset, length);
		destOffset += length;
		return destOffset;
	}

	public ImageSprite(){}

	public ImageSprite(ShortString str) {
		String name = new String(ShortStrings.toText(str));
		// The leading slash makes createImage look the name up from the resource root. A failed
		// load leaves image null and the size unchanged.
		if(name.charAt(0) != '/') name = (new StringBuffer()).append('/').append(name).toString();
		Image temp = null;
		try {
			temp = Image.createImage(name);
		}
		catch(Exception e) { temp = null; }
		if(temp != null) {
			width = (short)temp.getWidth();
			height = (short)temp.getHeight();
		}
		this.image = temp;
	}
}
