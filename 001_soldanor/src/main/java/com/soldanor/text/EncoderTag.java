package com.soldanor.text;

// Marker type for the package-private constructor of CharEncoder.
class EncoderTag {
}
