/*
 * Holds one named part of a form body: either a plain name and value, or content from a stream or
 * file. hasContent tells these apart. The only constructor sets name and value and leaves stream
 * and file null.
 */
package signing;

import java.io.File;
import java.io.InputStream;

public class FormPart {
	private String fileName = "";
	private String contentType = "";
	private InputStream stream = null;
	private String name;
	private File file;
	private String value;

	public FormPart(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getContentType() {
		return contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public InputStream getStream() {
		return stream;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}

	public String getValue() {
		return value;
	}

	public boolean hasContent() {
		return (stream != null || file != null);
	}

}
