/*
 * Bundles nine mutable string fields into one record, with generated equality, hashing and copy().
 */
package com.bean.note

data class Data(
    var memo_id: String,
    var memo_name: String,
    var memo_date: String,
    var memo_date_c: String,
    var memo_cont: String,
    var memo_link: String,
    var memo_permission: String,
    var memo_share: String,
    var memo_theme: String
)
