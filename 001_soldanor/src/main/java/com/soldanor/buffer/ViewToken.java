package com.soldanor.buffer;

// Marker type used to reach the constructors of the views from within the package
class ViewToken
{
}
