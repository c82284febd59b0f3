package com.example.administrator.gameapp

/**
 * Field indices 0 to 4; each must stay distinct.
 */
private const val FIELD_GRUSHA = 0
private const val FIELD_BANAN = 1
private const val FIELD_VISHNIA = 2
private const val FIELD_VINO = 3
private const val FIELD_CLUBNIKA = 4
