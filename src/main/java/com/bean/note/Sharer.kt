package com.bean.note

import android.graphics.Bitmap

data class Sharer(
        // 공유받는 사람의 이름과 ID를 저장하는 클래스
        var name: String,
        var id: String,
        var profile: Bitmap?
)
