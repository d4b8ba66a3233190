package com.welsavel.ignite.cl.aidl.internal.models

/** An install from a file: the file's uri and the package it holds. */
data class InstallByFileInfo(val initialFileUri: String, val packageName: String?)
