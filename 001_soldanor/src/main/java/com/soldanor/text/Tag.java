package com.soldanor.text;

// Marker type for the package-private constructor of MessageView.
class Tag {
}
