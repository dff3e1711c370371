/*
 * Adapts ValueCodec.decodeValue to the Decoder interface, letting its ValueFormatException through
 * unchanged.
 */
package com.soldanor.text;

import com.soldanor.util.Decoder;

final class ValueDecoder implements Decoder<ValueFormatException> {

    @Override
    public String decode(String s) throws ValueFormatException {
        return ValueCodec.decodeValue(s);
    }
}
