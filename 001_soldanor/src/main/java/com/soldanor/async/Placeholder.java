package com.soldanor.async;

/**
 * Empty marker type.
 */
class Placeholder
{
}
