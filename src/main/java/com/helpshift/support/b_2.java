package com.helpshift.support;

/** The support part of the host app's configuration (only its type is used). */
public class b_2 {
}
