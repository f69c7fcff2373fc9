package com.torrerio.svg;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

// with encode set, reads the base64 encoding of what the given stream holds
class Base64Encoder extends FilterInputStream
{
    Base64Encoder(InputStream in, boolean encode) throws IOException
    {
        super(encode ? new ByteArrayInputStream(Base64.getEncoder().encode(in.readAllBytes())) : in);
    }
}
