package com.dorvafen.fast.keyboard.Setting

import androidx.appcompat.app.AppCompatActivity

// The screen the setup wizard ends on, once this keyboard is the default one.
class Setting : AppCompatActivity()
