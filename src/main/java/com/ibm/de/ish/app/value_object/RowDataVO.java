/*
 * Holds two image ids, a text and a counter, all set by the constructor and each readable and
 * replaceable through its own getter and setter.
 */
package com.ibm.de.ish.app.value_object;

public class RowDataVO {

	private int _imgId;
	private String _content;
	private int _counter;
	private int _imgIdDisclosure;
	
	/**
	 * The arguments are stored as given, with no checks, so content may be null.
	 */
	public RowDataVO(int imageId, String content, int counter, int imgIdDisclosure) {
		_imgId = imageId;
		_content = content;
		_counter = counter;
		_imgIdDisclosure = imgIdDisclosure;
	}

	public int get_imgId() {
		return _imgId;
	}

	public void set_imgId(int _imgId) {
		this._imgId = _imgId;
	}

	public String get_content() {
		return _content;
	}

	public void set_content(String _content) {
		this._content = _content;
	}

	public int get_counter() {
		return _counter;
	}

	public void set_counter(int _counter) {
		this._counter = _counter;
	}

	public int get_imgIdDisclosure() {
		return _imgIdDisclosure;
	}

	public void set_imgIdDisclosure(int _imgIdDisclosure) {
		this._imgIdDisclosure = _imgIdDisclosure;
	}
}
