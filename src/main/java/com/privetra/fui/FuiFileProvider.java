package com.privetra.fui;

import androidx.core.content.FileProvider;

/**
 * Subclass with no members of its own; all behaviour comes from FileProvider.
 */
public class FuiFileProvider extends FileProvider {
}
