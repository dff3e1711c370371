package com.soldanor.buffer;

// Marker type used to reach private constructors from within the package
class Token
{
    
    Token()
    {
    }
    
}
