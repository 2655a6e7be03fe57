package com.symenix.entity;

/**
 * The player's arena state, handed to the arena ranking screens. Nothing reads its content yet.
 */
public class UserArenaInfo {
}
