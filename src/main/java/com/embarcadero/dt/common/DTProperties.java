package com.embarcadero.dt.common;

import java.util.Properties;

/**
 * A set of properties, loaded from and stored to property files.
 */
public class DTProperties extends Properties
{
}
