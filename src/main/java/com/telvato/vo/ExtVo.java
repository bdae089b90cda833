/*
 * Empty serializable type whose fixed serialVersionUID keeps its serialized form stable.
 */
package com.telvato.vo;

import java.io.Serializable;

public class ExtVo implements Serializable {
	private static final long serialVersionUID = -7179986120791248904L;
}
